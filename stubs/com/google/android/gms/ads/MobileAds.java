// Stand-in for Google's ad SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Initializes nothing, unlike the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
