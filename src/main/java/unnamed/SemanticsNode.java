/*
 * Pairs a node id with its semantics map, which SemanticsConfigs.getOrNull reads with the shared
 * SemanticsKey constants.
 */
package unnamed;

import java.util.Map;

/** One node of a semantics tree: its id and its semantics (values by SemanticsKey). */
public final class SemanticsNode {
    public final int id;
    public final Map config;

    public SemanticsNode(int id, Map config) {
        this.id = id;
        this.config = config;
    }
}
