package unnamed;

/** A focus is gained. */
public final class FocusInteraction implements Interaction {
}
