/*
 * DragStartInteraction has no fields and no equals, so start matches its drag only by identity.
 */
package unnamed;

/** A drag is cancelled; start is the interaction it ends. */
public final class DragCancelInteraction implements Interaction {
    public final DragStartInteraction start;

    public DragCancelInteraction(DragStartInteraction start) {
        this.start = start;
    }
}
