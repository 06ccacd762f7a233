package unnamed;

/** A press starts. */
public final class PressInteraction implements Interaction {
}
