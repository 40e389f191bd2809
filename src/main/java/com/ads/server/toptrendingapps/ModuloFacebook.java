/*
 * Adapts the Facebook Audience Network SDK to the same IRedAnuncios contract used by CommonAds.
 * inicializar stores the CommonAds instance, context and ad ids and starts the SDK before any
 * other call. mostrarBanner picks a banner height from the screen size class and hands off to the
 * next network on error; cargarInterstitial preloads an interstitial that mostrarInterstitial
 * shows if it is ready, or else skips to the next network with index + 1 while starting a fresh
 * load.
 */
package com.ads.server.toptrendingapps;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class ModuloFacebook implements IRedAnuncios {

    CommonAds commonAds;
    Context context;
    InterstitialAd mInterstitialAd;
    String banner_id;
    String interstitial_id;

    @Override
    public void inicializar(CommonAds commonsAds, Context context, String banner_id, String interstitial_id, String app_id) {
        this.commonAds = commonsAds;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;
        this.context = context;

        AudienceNetworkAds.initialize(this.context);

    }

    @Override
    public void mostrarBanner(final ViewGroup container, final int index, final String blockId) {

        // Old views are removed and the container made visible before the new banner is added, so
        // only this banner shows.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        Log.d("SDK_INFO", "");

        AdView adView;

        // Masks out the screen size class: small and normal screens get a 50 dp banner, large and
        // xlarge get 90 dp, and an undefined size falls to the 50 dp default.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                adView = new AdView(this.context, banner_id, AdSize.BANNER_HEIGHT_50);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                adView = new AdView(this.context, banner_id, AdSize.BANNER_HEIGHT_50);
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                adView = new AdView(this.context, banner_id, AdSize.BANNER_HEIGHT_90);
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                adView = new AdView(this.context, banner_id, AdSize.BANNER_HEIGHT_90);
                break;
            default:
                adView = new AdView(this.context, banner_id, AdSize.BANNER_HEIGHT_50);
        }


        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On any load error the next network in the order is tried for the same block, at
                // index + 1.
                commonAds.mostrarSiguienteBanner(container, index + 1, blockId);
                Log.d("SDK_INFO", "Error al cargar el banner de facebook, cargando el siguiente");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("SDK_INFO", "Cargue");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // The view is attached before loadAd; results arrive through the listener above.
        container.addView(adView);

        adView.loadAd();

    }

    @Override
    public void cargarInterstitial() {
        // A new InterstitialAd replaces any previous one on each call.
        mInterstitialAd = new InterstitialAd(context, interstitial_id);
        mInterstitialAd.loadAd();
    }

    @Override
    public void mostrarInterstitial(final int index, final String blockId, final boolean ignorarTiempo) {
        // Needs cargarInterstitial to have run first, since mInterstitialAd is used without a null
        // check.
        if (mInterstitialAd.isAdLoaded()) {

            mInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // After dismissal a new interstitial is loaded, and the time is recorded
                    // unless timing is ignored.
                    cargarInterstitial();
                    if (!ignorarTiempo) {
                        commonAds.setLastTime();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    // A display error hands the same block and timing flag to the next network.
                    commonAds.mostrarSiguienteInterestitial(index + 1, blockId, ignorarTiempo);

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            mInterstitialAd.show();

            cargarInterstitial();

            if (!ignorarTiempo) {
                commonAds.setLastTime();
            }

        } else {
            // Drops the unready ad, starts a new load for a later call, and lets CommonAds try the
            // next network now.
            mInterstitialAd = null;
            cargarInterstitial();

            commonAds.mostrarSiguienteInterestitial(index + 1, blockId, ignorarTiempo);
            Log.d("SDK_INFO", "Error al cargar el interstitial de facebook, cargando el siguiente");
        }
    }
}
