/*
 * Holds the semantics action keys as constants, and the private constructor keeps the class from
 * being instantiated.
 */
package unnamed;

/** The keys of semantics actions. */
public final class SemanticsActions {
    /** Shows a translated text in place of a node's text; its action takes an AnnotatedString. */
    public static final SemanticsKey SET_TEXT_SUBSTITUTION = new SemanticsKey("SetTextSubstitution");

    private SemanticsActions() {
    }
}
