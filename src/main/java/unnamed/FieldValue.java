package unnamed;

/** The value a field of a format's target holds. */
public interface FieldValue {
}
