// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves. No ad
// service is reached: every load reports "no fill" to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /** Nothing to set up without an ad service. */
    public static void initialize(Context context) {
    }
}
