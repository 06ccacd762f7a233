// Stand-in for the Didomi SDK's toggle handler n9.c (obfuscated name kept; io.didomi.sdk is not
// served): it records on the toggle that it ran.
package io.didomi.sdk;

import io.didomi.sdk.view.mobile.DidomiToggle;

public final class n9 {
    private n9() {
    }

    public static void c(DidomiToggle toggle) {
        toggle.lastHandler = "n9.c";
    }
}
