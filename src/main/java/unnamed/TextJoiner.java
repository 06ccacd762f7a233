/*
 * Ends a concatenation: appendAll appends both texts to the caller's builder, which keeps them,
 * and returns the whole text.
 */
package unnamed;

/** Outlined end of a string concatenation. */
public final class TextJoiner {
    private TextJoiner() {
    }

    /** Appends both texts to builder and returns its text. */
    public static String appendAll(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
