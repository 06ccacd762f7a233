/*
 * Declares a single call that adapts a child's parent data.
 */
package unnamed;

/** Turns the layout data its parent reads of a child into this modifier's version of it. */
public interface ParentDataProvider {
    Object adapt(Object parentData);
}
