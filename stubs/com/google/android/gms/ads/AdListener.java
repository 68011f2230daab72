// Stand-in for Google's ad SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
