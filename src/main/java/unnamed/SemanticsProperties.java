/*
 * Holds semantics property keys as shared instances, since SemanticsKey lookups go by identity.
 */
package unnamed;

/** The keys of semantics properties. */
public final class SemanticsProperties {
    /** A node's texts, a list of AnnotatedString. */
    public static final SemanticsKey TEXT = new SemanticsKey("Text");

    private SemanticsProperties() {
    }
}
