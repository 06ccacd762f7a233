/*
 * Fills in joinToString's defaults for a call that gives only items, a separator and possibly a
 * transform.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Outlined joinToString with only the separator given. */
public final class Joining {
    private Joining() {
    }

    /**
     * Joins the items with separator, each through transform; bit 32 of defaults leaves transform
     * at its default, none (the other bits are prefix, postfix, limit and truncated, always default).
     */
    public static String joinToString(Iterable items, CharSequence separator, Function1 transform, int defaults) {
        // Example: with defaults 32, items [1, 2] and separator ", " give "1, 2", each item
        // through its toString.
        if ((defaults & 32) != 0) {
            transform = null;
        }
        return CollectionsKt.joinToString(items, separator, "", "", -1, "...", transform);
    }
}
