/*
 * Holds a numeric field and the list of names for its values, counting from the field's minimum.
 */
package unnamed;

import java.util.List;

/** Names the values of a numeric field: values[0] names field.minValue, and so on. */
public final class StringValueMapper {
    public final FieldSpec field;
    public final List values;

    public StringValueMapper(FieldSpec field, List values) {
        this.field = field;
        this.values = values;
    }
}
