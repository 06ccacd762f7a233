package unnamed;

/** The predicate that holds for every value. */
public final class TruePredicate {
}
