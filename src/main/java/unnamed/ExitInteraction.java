/*
 * EnterInteraction keeps no state, so the exact start object identifies which hover ended.
 */
package unnamed;

/** A hover ends; start is the interaction it ends. */
public final class ExitInteraction implements Interaction {
    public final EnterInteraction start;

    public ExitInteraction(EnterInteraction start) {
        this.start = start;
    }
}
