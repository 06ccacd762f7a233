/*
 * Holds UPC and EAN bar widths and the check-digit arithmetic. The static block builds
 * DIGIT_PARITY_PATTERNS from DIGIT_PATTERNS when the class loads. hasValidChecksum splits off the
 * last digit and compares it with computeChecksum of the rest, and digitAt throws
 * InvalidContentsException on any character that is not a digit.
 */
package unnamed;

/** The guard and digit patterns of UPC and EAN barcodes (module widths), and their check digit. */
public final class UpcEanSupport {
    public static final int[] START_END_PATTERN = {1, 1, 1};
    public static final int[] MIDDLE_PATTERN = {1, 1, 1, 1, 1};
    public static final int[] UPC_E_END_PATTERN = {1, 1, 1, 1, 1, 1};

    /** The odd-parity ("L") patterns of the digits 0 to 9, each 7 modules wide. */
    public static final int[][] DIGIT_PATTERNS = {
            {3, 2, 1, 1},
            {2, 2, 2, 1},
            {2, 1, 2, 2},
            {1, 4, 1, 1},
            {1, 1, 3, 2},
            {1, 2, 3, 1},
            {1, 1, 1, 4},
            {1, 3, 1, 2},
            {1, 2, 1, 3},
            {3, 1, 1, 2},
    };

    /** The L patterns of 0 to 9, then at 10 to 19 the even-parity ("G") patterns: the L ones reversed. */
    public static final int[][] DIGIT_PARITY_PATTERNS = new int[20][];

    static {
        for (int digit = 0; digit < 10; digit++) {
            int[] pattern = DIGIT_PATTERNS[digit];
            // The L entries are the same arrays as in DIGIT_PATTERNS, not copies, so changing one
            // changes both.
            DIGIT_PARITY_PATTERNS[digit] = pattern;
            int[] reversed = new int[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                // Reverses the widths, e.g. digit 0's {3, 2, 1, 1} becomes {1, 1, 2, 3} at index
                // 10.
                reversed[i] = pattern[pattern.length - 1 - i];
            }
            DIGIT_PARITY_PATTERNS[digit + 10] = reversed;
        }
    }

    private UpcEanSupport() {
    }

    /** Whether the last digit is the check digit of the others. */
    public static boolean hasValidChecksum(CharSequence digits) throws InvalidContentsException {
        int length = digits.length();
        // An empty text has no check digit. A single digit is checked against the checksum of
        // nothing, which is 0, so only "0" passes.
        if (length == 0) {
            return false;
        }
        int check = digitAt(digits, length - 1);
        return computeChecksum(digits.subSequence(0, length - 1)) == check;
    }

    /** The check digit of digits: from the right, digits weigh 3 and 1 in turn. */
    public static int computeChecksum(CharSequence digits) throws InvalidContentsException {
        int sum = 0;
        int weight = 3;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sum += digitAt(digits, i) * weight;
            // 4 - weight switches the weight between 3 and 1.
            weight = 4 - weight;
        }
        // For "12": 2 * 3 + 1 * 1 = 7, which gives (10 - 7) % 10 = 3. The outer % 10 turns a sum
        // ending in 0 into 0, not 10.
        return (10 - sum % 10) % 10;
    }

    private static int digitAt(CharSequence digits, int index) throws InvalidContentsException {
        char c = digits.charAt(index);
        if (c < '0' || c > '9') {
            throw new InvalidContentsException("Not a digit: " + c);
        }
        return c - '0';
    }
}
