// Stand-in for the Didomi SDK's consent toggle view (io.didomi.sdk is not served): it only records
// which of the SDK's toggle handlers ran last.
package io.didomi.sdk.view.mobile;

public class DidomiToggle {
    public String lastHandler;
}
