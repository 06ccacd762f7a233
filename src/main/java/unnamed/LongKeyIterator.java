/*
 * Tracks a read position over a LongSparseArray; index starts at zero, and hasNext compares it
 * with the array's size at each call.
 */
package unnamed;

import android.util.LongSparseArray;

/** Walks the positions of a LongSparseArray; index is the next position. */
public final class LongKeyIterator {
    public final LongSparseArray array;
    public int index;

    public LongKeyIterator(LongSparseArray array) {
        this.array = array;
    }

    public boolean hasNext() {
        return index < array.size();
    }
}
