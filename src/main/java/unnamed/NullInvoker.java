/*
 * Shared zero-argument function, held in one static instance, whose invoke returns null.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NullInvoker extends Lambda implements Function0 {

	public static final NullInvoker instance;

	static {
		instance = new NullInvoker(0);
	}

	@Override
	public final Object invoke() {
		return null;
	}

	public NullInvoker(int arity) {
		super(arity);
	}
}
