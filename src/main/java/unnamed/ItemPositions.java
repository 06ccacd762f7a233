/*
 * A single-method lookup; callers must handle the null returned for unknown keys.
 */
package unnamed;

/** Where each item key stands; null for a key it does not know. */
public interface ItemPositions {
    Integer positionOf(Object key);
}
