/*
 * The value is fixed at construction; nothing here computes or changes it.
 */
package unnamed;

/** Holds one value made beforehand. */
public final class FixedSupplier {
    public final Object value;

    public FixedSupplier(Object value) {
        this.value = value;
    }
}
