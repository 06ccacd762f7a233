package unnamed;

/** The state all semantics nodes share. */
public final class SemanticsState {
}
