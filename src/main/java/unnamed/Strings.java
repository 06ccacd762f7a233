/*
 * Concatenation helpers in which Java's + writes each int in decimal, e.g. appendNumber("Size:",
 * 3) gives "Size:3".
 */
package unnamed;

/** Outlined string concatenations of texts and numbers. */
public final class Strings {
    private Strings() {
    }

    /** first + a + second + b, e.g. "Index:5, Size:3". */
    public static String joinWithNumbers(String first, int a, String second, int b) {
        return first + a + second + b;
    }

    public static String appendNumber(String text, int number) {
        return text + number;
    }
}
