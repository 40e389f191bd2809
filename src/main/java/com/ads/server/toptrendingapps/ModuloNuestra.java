/*
 * Serves the house ads as web pages from the ad server. inicializar must run before either show
 * method, since both read commonAds and the interstitial also needs activity and context. A banner
 * is a WebView put into the given container; an interstitial starts InInterstitial with the page
 * URL plus the placement, app, locale, device and timing extras. The chain index is never read
 * here.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * The app's own house ads, last in every chain: pages from the same ad server as the JSON config.
 */
public class ModuloNuestra implements IRedAnuncios {

    CommonAds commonAds;
    Activity activity;
    Context context;

    /**
     * Binds the owner and the screen; the activity is the one that starts InInterstitial and whose
     * content resolver gives the ANDROID_ID.
     */
    public void inicializarAct(CommonAds commonAds, Activity activity, Context context) {
        this.commonAds = commonAds;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void inicializar(CommonAds commonAds, Context context, String banner_id, String interstitial_id, String app_id) {
        // The network ids are ignored: the house pages are found from the placement id and
        // commonAds.id_app alone.
        inicializarAct(commonAds, commonAds.activity, context);
    }

    /** The house page of a placement: tipo is "banner" or "interstitial". */
    String pagina(String tipo, String idUbicacion) {
        return "https://ads.example/" + tipo + "?id_block=" + Uri.encode(idUbicacion) + "&id_app=" + commonAds.id_app;
    }

    @Override
    public void mostrarBanner(ViewGroup container, int index, String blockId) {
        // Clears whatever an earlier network put in the container, so the WebView becomes its only
        // child.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        WebView webView = new WebView(container.getContext());
        // A tapped link opens in another app, as in InInterstitial.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // There wasn't any application that could open this URL.
                }
                // Returning true keeps the WebView on the ad page whether or not another app
                // opened the link.
                return true;
            }
        });
        // The block is looked up under the name "Banner" in the stored config to get its placement
        // id.
        webView.loadUrl(pagina("banner", commonAds.app_data.getIdUbicacion("Banner", blockId)));
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void cargarInterstitial() {
        // The house page is loaded when it is shown; there is nothing to preload.
    }

    @Override
    public void mostrarInterstitial(int index, String blockId, boolean ignorarTiempo) {
        String idUbicacion = commonAds.app_data.getIdUbicacion("Interstitial", blockId);
        Locale locale = context.getResources().getConfiguration().locale;
        Intent intent = new Intent(activity, InInterstitial.class);
        intent.putExtra("url", pagina("interstitial", idUbicacion));
        intent.putExtra("id_block", idUbicacion);
        intent.putExtra("id_app", commonAds.id_app);
        intent.putExtra("app", commonAds.app_data.getId());
        // Country is sent upper-cased, e.g. "US"; language as the locale gives it, e.g. "en".
        intent.putExtra("country", locale.getCountry().toUpperCase());
        intent.putExtra("language", locale.getLanguage());
        intent.putExtra("device", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        intent.putExtra("version", commonAds.app_data.getVersion());
        intent.putExtra("ignorarTiempos", ignorarTiempo);
        activity.startActivity(intent);
    }
}
