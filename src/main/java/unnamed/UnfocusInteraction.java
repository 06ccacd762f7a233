/*
 * Records a lost focus and points back to the FocusInteraction it ends.
 */
package unnamed;

/** A focus is lost; start is the interaction it ends. */
public final class UnfocusInteraction implements Interaction {
    public final FocusInteraction start;

    public UnfocusInteraction(FocusInteraction start) {
        this.start = start;
    }
}
