/*
 * Wraps one SemanticsNode as the entry for what is shown.
 */
package unnamed;

/** A semantics node as currently shown. */
public final class SemanticsNodeEntry {
    public final SemanticsNode node;

    public SemanticsNodeEntry(SemanticsNode node) {
        this.node = node;
    }
}
