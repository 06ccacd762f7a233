/*
 * A stateless two-argument function object shared as one INSTANCE; invoke ignores both arguments
 * and always returns Unit.
 */
package se.synenia.media.reader.ui.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The FavoriteToggle's shared composable lambda (composer, changed flags); one instance. No Compose
 * compiler runs here, so it emits nothing.
 */
public final class FavoriteToggleLambda extends Lambda implements Function2 {
    public static final FavoriteToggleLambda INSTANCE = new FavoriteToggleLambda();

    public FavoriteToggleLambda() {
        // The 2 passed to Lambda is the function's arity, matching Function2.
        super(2);
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return Unit.INSTANCE;
    }
}
