/*
 * Runs block as a resumable two-step call. The first entry records owner, block and index in a
 * SuspendingCall and starts block; a re-entry returns block's result. The call's label and result
 * carry the state between entries.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Owns a suspending call. run(owner, index, block, continuation) runs block, a suspending function,
 * and gives its result; when block suspends, run gives COROUTINE_SUSPENDED and is entered again
 * through the SuspendingCall once block's result arrives.
 */
public class CallOwner {
    public static Object run(CallOwner owner, int index, Function1 block, Continuation continuation) {
        SuspendingCall call;
        // A re-entry is marked by the sign bit of label. For example, label 1 with the bit set is
        // -2147483647; subtracting Integer.MIN_VALUE gives 1, and the same call is reused.
        if (continuation instanceof SuspendingCall && (((SuspendingCall) continuation).label & Integer.MIN_VALUE) != 0) {
            call = (SuspendingCall) continuation;
            call.label -= Integer.MIN_VALUE;
        } else {
            call = new SuspendingCall(owner, continuation);
        }
        Object result = call.result;
        switch (call.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                call.parent = owner;
                call.callback = block;
                call.index = index;
                // Set before invoke so that a re-entry lands in case 1.
                call.label = 1;
                // COROUTINE_SUSPENDED when block suspends; call then brings its result back here.
                return block.invoke(call);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
