// Stand-in for the Didomi SDK's toggle handler w4.c (obfuscated name kept; io.didomi.sdk is not
// served): it records on the toggle that it ran.
package io.didomi.sdk;

import io.didomi.sdk.view.mobile.DidomiToggle;

public final class w4 {
    private w4() {
    }

    public static void c(DidomiToggle toggle) {
        toggle.lastHandler = "w4.c";
    }
}
