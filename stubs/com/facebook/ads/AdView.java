/*
 * Stand-in for the Audience Network SDK, which is not served here; ad services are not rebuilt.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** An empty banner that, after loadAd, reports no fill to its listener on the main thread. */
public class AdView extends View implements Ad {

    private AdListener listener;

    /**
     * Ignores placementId and adSize, which the real banner uses for its request and layout.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(AdView.this, new AdError());
            }
        });
    }
}
