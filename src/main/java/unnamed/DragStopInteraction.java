/*
 * Links the stop to its start by reference, so the start object itself identifies the drag.
 */
package unnamed;

/** A drag stops; start is the interaction it ends. */
public final class DragStopInteraction implements Interaction {
    public final DragStartInteraction start;

    public DragStopInteraction(DragStartInteraction start) {
        this.start = start;
    }
}
