// Stand-in for the ad service's SDK (no ads are served here): there is nothing to initialize.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing in this stub, unlike the real SDK, which sets up the ad service.
     */
    public static void initialize(Context context) {
    }
}
