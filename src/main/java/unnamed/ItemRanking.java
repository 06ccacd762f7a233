/*
 * Only stores the positions lookup; no ranking logic lives in this class.
 */
package unnamed;

/** Ranks items by their keys' positions. */
public final class ItemRanking {
    public final ItemPositions positions;

    public ItemRanking(ItemPositions positions) {
        this.positions = positions;
    }
}
