/*
 * An immutable record: accessor, bound and name are fixed at construction and read directly as
 * public fields.
 */
package unnamed;

/** A numeric field: how to read it, its smallest value and its name. */
public final class FieldSpec {
    public final PropertyAccessor accessor;
    public final int minValue;
    public final String name;

    public FieldSpec(PropertyAccessor accessor, int minValue, String name) {
        this.accessor = accessor;
        this.minValue = minValue;
        this.name = name;
    }
}
