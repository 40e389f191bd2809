/*
 * Contract of an ad network module: inicializar binds it to CommonAds once, cargarInterstitial
 * preloads, and both show calls carry the chain index and block id so a failure can pass them on.
 */
package com.ads.server.toptrendingapps;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One ad network in CommonAds' fallback chain. A network that has no ad hands the same block to
 * CommonAds with index + 1.
 */
public interface IRedAnuncios {

    void inicializar(CommonAds commonAds, Context context, String banner_id, String interstitial_id, String app_id);

    void mostrarBanner(ViewGroup container, int index, String blockId);

    void cargarInterstitial();

    void mostrarInterstitial(int index, String blockId, boolean ignorarTiempo);
}
