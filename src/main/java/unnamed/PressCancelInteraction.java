/*
 * Pairs a cancelled press with the PressInteraction object that started it.
 */
package unnamed;

/** A press is cancelled; start is the interaction it ends. */
public final class PressCancelInteraction implements Interaction {
    public final PressInteraction start;

    public PressCancelInteraction(PressInteraction start) {
        this.start = start;
    }
}
