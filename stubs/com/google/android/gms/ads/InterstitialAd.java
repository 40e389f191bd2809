/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here; ad services are not rebuilt.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never becomes loaded. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Discards the listener; the SDK would call it back.
     */
    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
