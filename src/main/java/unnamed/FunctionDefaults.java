/*
 * Re-exposes RxJava's own shared no-op instances rather than new lambdas; calling them does
 * nothing.
 */
package unnamed;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

/** RxJava's shared do-nothing callbacks. */
public final class FunctionDefaults {
    /**
     * Taken from Functions once, when this class initializes.
     */
    public static final Consumer EMPTY_CONSUMER = Functions.emptyConsumer();
    public static final Action EMPTY_ACTION = Functions.EMPTY_ACTION;

    private FunctionDefaults() {
    }
}
