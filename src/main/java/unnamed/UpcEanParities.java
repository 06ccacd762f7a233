/*
 * Parity bit-mask lookup tables. NUMBER_SYSTEM_PARITIES is indexed as [number system][check
 * digit], and FIRST_DIGIT_PARITIES by the EAN-13 first digit. In each entry the six low bits
 * choose even or odd parity for six drawn digits.
 */
package unnamed;

/**
 * Which digits of UPC-E and EAN-13 use even parity: bit 5 stands for the first drawn digit, bit 0
 * for the sixth; a set bit means even parity.
 */
public final class UpcEanParities {
    /** UPC-E: by number system (0 or 1) and check digit. */
    public static final int[][] NUMBER_SYSTEM_PARITIES = {
            {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25},
            {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A},
    };

    /** EAN-13: by the first digit, which is not drawn itself. */
    public static final int[] FIRST_DIGIT_PARITIES = {0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};

    private UpcEanParities() {
    }
}
