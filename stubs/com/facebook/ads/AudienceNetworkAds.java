/*
 * Stand-in for the Audience Network SDK, which is not served here; ad services are not rebuilt.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing, unlike the SDK, which starts up here.
     */
    public static void initialize(Context context) {
    }
}
