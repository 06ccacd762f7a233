/*
 * Looks up one semantics value by key in a node's raw config map, giving null when the key is
 * absent.
 */
package unnamed;

import java.util.Map;

/** Reads a node's semantics. */
public final class SemanticsConfigs {
    private SemanticsConfigs() {
    }

    /** The value under key, or null when the node has none. */
    public static Object getOrNull(Map config, SemanticsKey key) {
        return config.get(key);
    }
}
