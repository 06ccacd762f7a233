/*
 * Reads a value through a Kotlin KProperty1 and turns a null value into an IllegalStateException
 * naming the property, so callers of getterNotNull never receive null.
 */
package unnamed;

import kotlin.reflect.KProperty1;

/** Reads a field through its Kotlin property; getterNotNull refuses a field that is not set. */
public final class PropertyAccessorImpl implements PropertyAccessor {
    public final KProperty1 property;

    public PropertyAccessorImpl(KProperty1 property) {
        this.property = property;
    }

    @Override
    public Object getterNotNull(Object container) {
        Object value = property.get(container);
        if (value == null) {
            throw new IllegalStateException("Field " + property.getName() + " is not set");
        }
        return value;
    }
}
