package unnamed;

/** One node of a layout's modifier chain. */
public abstract class ModifierNode {
}
