/*
 * Builds toString text and hashCode values in steps. start opens a builder, and appendAndBuild or
 * appendAndClose finishes it. hashStep folds one field into a running hash.
 */
package unnamed;

/** Outlined StringBuilder and hash steps of generated toString and hashCode methods. */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** A builder holding prefix + number + suffix, to be continued by the caller. */
    public static StringBuilder start(String prefix, int number, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(number);
        builder.append(suffix);
        return builder;
    }

    /** One step of a generated hashCode: (hash + value's hash) * multiplier. */
    public static int hashStep(Object value, int hash, int multiplier) {
        // Hash 1, a value hashing to 2 and multiplier 31 give (1 + 2) * 31 = 93. Overflow wraps,
        // and a null value throws.
        return (hash + value.hashCode()) * multiplier;
    }

    /** Appends value and end, and returns the text. */
    public static String appendAndBuild(StringBuilder builder, Object value, String end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    /** Appends value and the closing text, and returns the text. */
    public static String appendAndClose(StringBuilder builder, String value, String end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }
}
