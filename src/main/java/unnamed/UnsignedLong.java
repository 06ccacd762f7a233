/*
 * Wraps a long whose 64 bits are read as unsigned.
 */
package unnamed;

/** An unsigned 64-bit number, held in the bits of a long. */
public final class UnsignedLong {
    public final long value;

    public UnsignedLong(long value) {
        this.value = value;
    }
}
