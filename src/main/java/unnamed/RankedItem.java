/*
 * Holds one key object for an item, fixed at construction.
 */
package unnamed;

/** An item known by its key. */
public final class RankedItem {
    public final Object key;

    public RankedItem(Object key) {
        this.key = key;
    }
}
