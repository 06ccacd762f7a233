/*
 * Offers static helpers only, with no instances: a digit check for contents and a writer of
 * alternating module runs.
 */
package unnamed;

/** Writes module patterns into a barcode. */
public final class PatternWriter {
    private PatternWriter() {
    }

    /** Refuses contents with anything but the digits 0 to 9. */
    public static void checkDigits(String contents) {
        for (int i = 0; i < contents.length(); i++) {
            char c = contents.charAt(i);
            if (c < '0' || c > '9') {
                throw new IllegalArgumentException("Input should only contain digits 0-9");
            }
        }
    }

    /**
     * Writes the runs of pattern (module widths) from pos, alternating bar and space from
     * startColor; gives the number of modules written.
     */
    public static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        // Example: pattern {2, 1, 3} at pos 5 with startColor true sets target[5..6] true, [7]
        // false, [8..10] true and returns 6. A width of 0 only flips the color; target must fit
        // pos plus all widths.
        boolean color = startColor;
        int written = 0;
        for (int width : pattern) {
            for (int i = 0; i < width; i++) {
                target[pos++] = color;
            }
            written += width;
            color = !color;
        }
        return written;
    }
}
