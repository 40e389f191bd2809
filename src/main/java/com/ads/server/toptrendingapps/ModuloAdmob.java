/*
 * Adapts the Google Mobile Ads SDK to IRedAnuncios so CommonAds can drive it like any other
 * network. inicializar must come first: it stores the CommonAds instance, context and ad unit ids
 * and starts the SDK. Banners are built and loaded on demand, while an interstitial is preloaded
 * by cargarInterstitial and shown later by mostrarInterstitial; a failed or not-ready ad hands
 * control back to CommonAds with the next index so the next network in the order is tried. The
 * consent flag decides whether requests from an EEA or unknown location ask for non-personalized
 * ads.
 */
package com.ads.server.toptrendingapps;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ModuloAdmob implements IRedAnuncios {

    CommonAds commonAds;
    Context context;
    InterstitialAd mInterstitialAd;
    String banner_id;
    String interstitial_id;
    String app_id;
    /**
     * Starts false, so until setNewConsent(true) is called, requests from EEA or unknown locations
     * are non-personalized.
     */
    boolean consent = false;

    public ModuloAdmob() {

    }

    @Override
    public void inicializar(CommonAds commonAds, Context context, String banner_id, String interstitial_id, String app_id) {
        this.commonAds = commonAds;
        this.context = context;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;
        this.app_id = app_id;

        // Uses the overload that takes the app id; the banner and interstitial unit ids are only
        // used when ads are built.
        MobileAds.initialize(this.context, app_id);

    }


    @Override
    public void mostrarBanner(final ViewGroup container, final int index, final String blockId) {

        // Clears the earlier banner so the container never holds more than one.
        container.removeAllViews();

        final AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(banner_id);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Moves on to the next network for the same block; index is the position in the
                // network order, so index 0 failing asks for index 1.
                commonAds.mostrarSiguienteBanner(container, index + 1, blockId);
                Log.d("SDK_INFO", "Error al cargar el banner de admob, cargando el siguiente");

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }
        });

        container.setVisibility(View.VISIBLE);

        AdRequest mAdRequest;

        // Check the consent information status and generate the ad request.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // True both inside the EEA and when the location could not be determined, so unknown
        // locations follow the consent rule too.
        boolean isEeaDevice = consentInformation.isRequestLocationInEeaOrUnknown();
        if (isEeaDevice) {
            if (consent) {
                mAdRequest = new AdRequest.Builder().build();
            } else {
                // Without consent, request non-personalized ads.
                Bundle extras = new Bundle();
                // The "npa" extra set to "1" is the AdMob flag for a non-personalized ad request.
                extras.putString("npa", "1");
                mAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            }
        } else {
            mAdRequest = new AdRequest.Builder().build();
        }

        mAdView.loadAd(mAdRequest);
        // Inserted at position 0 after loadAd; the listener above reports the load result later.
        container.addView(mAdView, 0);

    }

    @Override
    public void cargarInterstitial() {
        Log.d("Anuncio", interstitial_id);
        // Each call builds a new InterstitialAd and drops the previous one, so only the newest
        // load can be shown.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(interstitial_id);

        AdRequest adRequest;
        // Check the consent information status and generate the ad request.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        boolean isEeaDevice = consentInformation.isRequestLocationInEeaOrUnknown();
        if (isEeaDevice) {
            if (consent) {
                adRequest = new AdRequest.Builder().build();
            } else {
                // Without consent, request non-personalized ads.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Discards the loaded interstitial and loads a new one so the next show uses the new consent
     * setting; banners pick it up on their next request.
     */
    public void setNewConsent(boolean consent) {
        this.consent = consent;
        Log.d("SDK_INFO", consent + "");
        mInterstitialAd = null;
        cargarInterstitial();
    }

    @Override
    public void mostrarInterstitial(final int index, final String blockId, final boolean ignorarTiempo) {
        // Needs cargarInterstitial to have run first; mInterstitialAd is read without a null
        // check.
        if (mInterstitialAd.isLoaded()) {

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Preloads the next interstitial once this one is closed, then records the
                    // show time unless the caller asked to ignore timing.
                    cargarInterstitial();
                    if (!ignorarTiempo) {
                        commonAds.setLastTime();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // Passes blockId and ignorarTiempo on unchanged so the next network applies
                    // the same timing rule.
                    commonAds.mostrarSiguienteInterestitial(index + 1, blockId, ignorarTiempo);

                    Log.d("SDK_INFO", "Error al cargar el banner de admob, cargando el siguiente");

                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {
                }
            });

            mInterstitialAd.show();

        } else {
            // When nothing is ready, a new load starts for a later call and this request moves
            // straight on to the next network.
            mInterstitialAd = null;
            cargarInterstitial();
            commonAds.mostrarSiguienteInterestitial(index + 1, blockId, ignorarTiempo);
            Log.d("SDK_INFO", "Error al cargar el interstitial de admob, cargando el siguiente");
        }

    }


}
