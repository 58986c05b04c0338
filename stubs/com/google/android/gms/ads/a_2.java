// Stand-in for the ads listener (ads are not rebuilt): a() is called when an ad closes.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }
}
