/*
 * Declares one call that reads a field value from a container.
 */
package unnamed;

/** Reads one field of a format's target object. */
public interface PropertyAccessor {
    Object getterNotNull(Object container);
}
