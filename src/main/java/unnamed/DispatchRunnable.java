/*
 * Carries two untyped arguments until run is called, when they are cast to their real types.
 */
package unnamed;

import android.util.LongSparseArray;

/** A deferred call; kind 2 applies translation responses (second) to a view's nodes (first). */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // run doesn't check kind; first and second must have these types, or the casts throw.
        TranslationHelper.applyResponses((AccessibilityDelegate) first, (LongSparseArray) second);
    }
}
