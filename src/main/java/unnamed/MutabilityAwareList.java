/*
 * Fixes at construction whether a list may change; ensureMutable throws
 * UnsupportedOperationException for a fixed list, so a change guarded by it fails before touching
 * anything.
 */
package unnamed;

import java.util.AbstractList;

/** A list that is either changeable or fixed; ensureMutable refuses changes to a fixed one. */
public abstract class MutabilityAwareList extends AbstractList implements CopyableList {
    public final boolean mutable;

    public MutabilityAwareList(boolean mutable) {
        this.mutable = mutable;
    }

    public void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
