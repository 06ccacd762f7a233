package unnamed;

/** A hover starts. */
public final class EnterInteraction implements Interaction {
}
