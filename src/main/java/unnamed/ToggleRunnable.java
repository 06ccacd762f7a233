/*
 * Runnable that applies one of five operations to a DidomiToggle, chosen by an action code fixed
 * at construction.
 */
package unnamed;

import io.didomi.sdk.S4;
import io.didomi.sdk.W5;
import io.didomi.sdk.h9;
import io.didomi.sdk.n9;
import io.didomi.sdk.w4;
import io.didomi.sdk.view.mobile.DidomiToggle;

public final class ToggleRunnable
implements Runnable {

	public final int action;
	public final DidomiToggle toggle;

	public ToggleRunnable(DidomiToggle didomiToggle, int action) {
		this.action = action;
		this.toggle = didomiToggle;
	}

	@Override
	public final void run() {
		int action = this.action;
		DidomiToggle toggle = this.toggle;
		switch (action) {
			case 0:
				S4.d(toggle);
				break;
			case 1:
				W5.d(toggle);
				break;
			case 2:
				h9.c(toggle);
				break;
			case 3:
				n9.c(toggle);
				break;
			// Codes 0 to 3 have their own branch; every other code, negative or above 3, runs this
			// one.
			default:
				w4.c(toggle);
				break;
		}
	}
}
