package unnamed;

/** A drag starts. */
public final class DragStartInteraction implements Interaction {
}
