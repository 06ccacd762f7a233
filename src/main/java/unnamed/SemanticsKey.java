/*
 * With no equals of its own, maps match a key only by the same instance.
 */
package unnamed;

/** The key of one semantics property or action. */
public final class SemanticsKey {
    public final String name;

    public SemanticsKey(String name) {
        this.name = name;
    }
}
