// Stand-in for the ads listener (ads are not rebuilt): onAdClosed is called when an ad closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
