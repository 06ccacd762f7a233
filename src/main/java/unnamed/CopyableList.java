/*
 * Adds one copying operation to the raw List contract; implementations choose the copy's concrete
 * type.
 */
package unnamed;

import java.util.List;

/** A list that can make a changeable copy of itself with room for capacity elements. */
public interface CopyableList extends List {
    CopyableList mutableCopyWithCapacity(int capacity);
}
