/*
 * Stand-in for the Audience Network SDK, which is not served here; ad services are not rebuilt.
 */
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never becomes loaded. */
public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * Discards the listener; the SDK would call it back.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }
}
