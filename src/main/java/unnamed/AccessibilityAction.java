package unnamed;

/** A semantics action: the function that performs it. */
public final class AccessibilityAction {
    public final Object action;

    public AccessibilityAction(Object action) {
        this.action = action;
    }
}
