/*
 * Pairs a release with the PressInteraction object that started that press.
 */
package unnamed;

/** A press ends with a release; start is the interaction it ends. */
public final class ReleaseInteraction implements Interaction {
    public final PressInteraction start;

    public ReleaseInteraction(PressInteraction start) {
        this.start = start;
    }
}
