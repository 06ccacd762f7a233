// Stand-in for the Didomi SDK's toggle handler W5.d (obfuscated name kept; io.didomi.sdk is not
// served): it records on the toggle that it ran.
package io.didomi.sdk;

import io.didomi.sdk.view.mobile.DidomiToggle;

public final class W5 {
    private W5() {
    }

    public static void d(DidomiToggle toggle) {
        toggle.lastHandler = "W5.d";
    }
}
