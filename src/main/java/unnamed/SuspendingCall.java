/*
 * Continuation frame that keeps the locals and state label of CallOwner.run across suspensions.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class SuspendingCall
extends ContinuationImpl {

	public CallOwner parent;
	public Function1 callback;
	public int index;
	public Object result;
	public int label;
	public final CallOwner owner;

	public SuspendingCall(CallOwner owner, Continuation continuation) {
		super(continuation);
		this.owner = owner;
	}

	@Override
	public final Object invokeSuspend(Object object) {
		this.result = object;
		// Saves the resumed value, sets the top bit of label, then re-enters run with this same
		// frame so it continues from the saved state.
		this.label |= Integer.MIN_VALUE;
		return CallOwner.run(this.owner, 0, null, this);
	}
}
