// Stand-in for the Didomi SDK's toggle handler h9.c (obfuscated name kept; io.didomi.sdk is not
// served): it records on the toggle that it ran.
package io.didomi.sdk;

import io.didomi.sdk.view.mobile.DidomiToggle;

public final class h9 {
    private h9() {
    }

    public static void c(DidomiToggle toggle) {
        toggle.lastHandler = "h9.c";
    }
}
