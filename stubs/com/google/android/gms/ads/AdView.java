/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here; ad services are not rebuilt.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** An empty banner that, after loadAd, reports no fill to its listener on the main thread. */
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Size and unit id are ignored; the SDK's loadAd throws unless both are set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
