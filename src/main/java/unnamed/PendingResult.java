/*
 * Base class for a result delivered at most once. sendResult rejects a call once either flag is
 * set, marks the result sent, then passes the list to onResult. sendError throws unless a subclass
 * overrides it.
 */
package unnamed;

import java.util.ArrayList;

public abstract class PendingResult {

	public final Object tag;
	public boolean resultSent;
	public boolean errorSent;
	public int counter;

	public PendingResult(Object tag) {
		this.tag = tag;
	}

	public final boolean isDone() {
		return this.resultSent || this.errorSent;
	}

	public abstract void onResult(ArrayList result);

	public void sendError() {
		throw new UnsupportedOperationException("It is not supported to send an error for " + this.tag);
	}

	public final void sendResult(ArrayList list) {
		if (this.resultSent || this.errorSent) {
			throw new IllegalStateException("sendResult() called when either sendResult() or sendError() had already been called for: " + this.tag);
		}
		// Set before onResult runs, so a reentrant call from the callback also fails.
		this.resultSent = true;
		this.onResult(list);
	}
}
