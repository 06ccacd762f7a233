// Stand-in for the Didomi SDK's toggle handler S4.d (obfuscated name kept; io.didomi.sdk is not
// served): it records on the toggle that it ran.
package io.didomi.sdk;

import io.didomi.sdk.view.mobile.DidomiToggle;

public final class S4 {
    private S4() {
    }

    public static void d(DidomiToggle toggle) {
        toggle.lastHandler = "S4.d";
    }
}
