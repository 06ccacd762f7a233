package unnamed;

/** Holds the shared semantics state. */
public final class Semantics {
    public static final SemanticsState SHARED_STATE = new SemanticsState();

    private Semantics() {
    }
}
