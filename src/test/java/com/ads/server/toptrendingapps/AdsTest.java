/*
 * Runs the ad code under Robolectric with a fake network: a static URL handler records every http
 * or https URL opened and fails the connection, so the app keeps the config it starts with unless
 * a test stores one through conConfig. Tests start the app with App.splash, trigger banners and
 * interstitials, and read the started activities and WebViews through shadows.
 * tiempo_ultimo_anuncio is static, so tests set it or move it back with segundosAtras to let the
 * gap between interstitials pass.
 */
package com.ads.server.toptrendingapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torsario.cut.paste.App;
import com.torsario.cut.paste.Mesa;
import com.torsario.cut.paste.R;
import com.torsario.cut.paste.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * A server answer in the shape readJsonAppData parses: a general gap of 60 seconds, per-ad
     * gaps of 5 and 90, a banner trying AdMob then the house ad, and two house interstitials, only
     * the second ignoring the gaps. The flags are JSON strings, which Gson reads as booleans.
     */
    static final String RESPUESTA = "[{\"_id\":\"x1\",\"user\":\"admin\",\"id\":77,\"nombre\":\"App\",\"version\":\"9\",\"plataforma\":\"Android\","
            + "\"tiempo_entre_inter\":60,\"tiempo_entre_inters\":[5,90],\"categories\":[\"Fotos\"],\"ubicaciones\":["
            + "{\"id_ubicacion\":\"77-1-Banner-728x90px-1\",\"nombre_ubicacion\":\"Banner\",\"resolucion_ubicacion\":\"728 x 90px\",\"orden_redes\":[\"AdMob\",\"Nuestra\"]},"
            + "{\"id_ubicacion\":\"77-1-Interstitial-720x1080px-1\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"Nuestra\"],\"ignorarTiempos\":\"false\"},"
            + "{\"id_ubicacion\":\"77-1-Interstitial-720x1080px-2\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"Nuestra\"],\"ignorarTiempos\":\"true\"}],\"state\":true}]";

    /** The URLs the app asks for. The .example servers are not reached here, as they would not be anyway. */
    static final List<String> pedidos = new ArrayList<>();

    static {
        // The factory can be set only once per JVM, which the static block ensures; returning null
        // for other protocols leaves them to the default handlers.
        URL.setURLStreamHandlerFactory(protocolo -> !protocolo.startsWith("http") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                pedidos.add(u.toString());
                throw new IOException("not reached here");
            }
        });
    }

    static Uri pedido(String servidor) {
        // Returns the first recorded request to that server, so a test clears pedidos before the
        // request it wants to check.
        for (String u : pedidos) if (u.startsWith(servidor)) return Uri.parse(u);
        throw new AssertionError("no request to " + servidor + " in " + pedidos);
    }

    /** A started app whose stored config is the given server answer. */
    static CommonAds conConfig(String respuesta) {
        App.splash();
        CommonAds c = Splash.c;
        // Parses the answer and stores it as the app's config, then recargar makes the running
        // CommonAds read it back.
        c.objectToFile(c.readJsonAppData(respuesta));
        c.recargar();
        return c;
    }

    /** RESPUESTA with these networks, in this order, for Interstitial "1". */
    static String interstitialUno(String redes) {
        // Finds the first interstitial's network list by the "false" flag that only Interstitial
        // "1" carries.
        return RESPUESTA.replace("[\"Nuestra\"],\"ignorarTiempos\":\"false\"", "[" + redes + "],\"ignorarTiempos\":\"false\"");
    }

    static Intent interstitial() {
        // Takes the next started activity from the queue, so each call consumes one; null means
        // nothing was started since the last call.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i != null) assertEquals(InInterstitial.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static void segundosAtras(int s) {
        // Moving the last ad time back by s seconds has the same effect as s seconds passing.
        CommonAds.tiempo_ultimo_anuncio -= s * 1000L;
    }

    @Test
    public void bannerFallsThroughBothNetworksToTheHouseBanner() {
        App.splash();
        Mesa m = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Mesa.class));
        FrameLayout banner = m.findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());
        WebView web = (WebView) banner.getChildAt(0);
        // With the config the app starts with, the earlier networks give no ad here, so the house
        // banner is the container's only child and loads its page.
        assertEquals("https://ads.example/banner?id_block=4559-3-Banner-728x90px-1&id_app=5409", shadowOf(web).getLastLoadedUrl());
        // A tapped link is kept out of the banner and opened as a separate activity with the link
        // as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/app"));
        assertEquals("https://shop.example/app", shadowOf(m).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialWaitsTheGapAfterAnAdClosesButPlacementTwoAlwaysShows() {
        App.splash();
        Splash.c.mostrarInterstitial("1");
        Intent i = interstitial();
        assertEquals("https://ads.example/interstitial?id_block=4559-3-Interstitial-720x1080px-1&id_app=5409", i.getStringExtra("url"));
        assertEquals("4559-3-Interstitial-720x1080px-1", i.getStringExtra("id_block"));
        assertEquals(5409, i.getIntExtra("id_app", 0));
        assertEquals(4559, i.getIntExtra("app", 0));
        assertEquals("4", i.getStringExtra("version"));
        assertEquals("US", i.getStringExtra("country"));
        assertEquals("en", i.getStringExtra("language"));
        assertFalse(i.getBooleanExtra("ignorarTiempos", true));
        // The house interstitial carries no campaign or resource extras.
        assertFalse(i.hasExtra("id_camp") || i.hasExtra("id_res"));

        // Right after an ad, Interstitial "1" is held back by the gap while "2", which ignores
        // gaps, still shows; 61 seconds later "1" shows again.
        CommonAds.setLastTime();
        Splash.c.mostrarInterstitial("1");
        assertNull(interstitial());
        Splash.c.mostrarInterstitial("2");
        assertTrue(interstitial().getBooleanExtra("ignorarTiempos", false));
        segundosAtras(61);
        Splash.c.mostrarInterstitial("1");
        assertTrue(interstitial() != null);
    }

    @Test
    public void perAdGapsOfTheConfigApplyBeforeTheGeneralGap() {
        // Traces the gap list and then the general gap: the second ad needs 5 seconds, so 6 pass;
        // the third needs 90, so 61 fail and 91 pass; once the list is used up, 61 clear the
        // 60-second gap.
        CommonAds c = conConfig(RESPUESTA);
        c.mostrarInterstitial("1");
        assertTrue(interstitial() != null);
        CommonAds.setLastTime();
        segundosAtras(6);
        c.mostrarInterstitial("1");
        assertTrue(interstitial() != null);
        CommonAds.setLastTime();
        segundosAtras(61);
        c.mostrarInterstitial("1");
        assertNull(interstitial());
        segundosAtras(30);
        c.mostrarInterstitial("1");
        assertTrue(interstitial() != null);
        CommonAds.setLastTime();
        segundosAtras(61);
        c.mostrarInterstitial("1");
        assertTrue(interstitial() != null);
    }

    @Test
    public void interstitialWalksItsOwnListPastTheBannersLength() {
        // Banner "1" has two networks, Interstitial "1" three: the house ad comes third.
        CommonAds c = conConfig(interstitialUno("\"Facebook\",\"AdMob\",\"Nuestra\""));
        c.mostrarInterstitial("1");
        // idle lets the failing networks' callbacks run so the chain can reach the house ad.
        App.idle();
        assertEquals("77-1-Interstitial-720x1080px-1", interstitial().getStringExtra("id_block"));
    }

    @Test
    public void aShownFacebookInterstitialHandsItsErrorToTheNextNetwork() {
        CommonAds c = conConfig(interstitialUno("\"Facebook\",\"Nuestra\""));
        InterstitialAdListener[] oyente = new InterstitialAdListener[1];
        ((ModuloFacebook) c.facebook).mInterstitialAd = new InterstitialAd(c.context, "cargado") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public void setAdListener(InterstitialAdListener listener) {
                oyente[0] = listener;
            }
        };
        c.mostrarInterstitial("1");
        assertNull(interstitial());
        // An error after show passes the same block to the next network, the house ad, which then
        // starts its interstitial.
        oyente[0].onError(null, null);
        assertEquals("77-1-Interstitial-720x1080px-1", interstitial().getStringExtra("id_block"));
    }

    @Test
    public void installAndClickReportsCarryTheirValuesWhole() {
        // AsyncTasks run at once on the calling thread, so the reports are recorded before the
        // asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.splash();
        pedidos.clear();
        Splash.c.recargar();
        // The & in the app name must not split the value, so the name reaches the query as one
        // encoded parameter.
        assertEquals("Cut&Paste", pedido("https://analytics.example/").getQueryParameter("n"));

        Splash.c.mostrarInterstitial("1");
        InInterstitial ad = App.abrir(interstitial());
        WebView web = ad.findViewById(R.id.wb);
        // A link with its own query string must arrive as a single url_link value, not split at
        // its & into other parameters.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/app?id=7&ref=ad");
        Uri clic = pedido("https://clicks.example/");
        assertEquals("https://shop.example/app?id=7&ref=ad", clic.getQueryParameter("url_link"));
        assertEquals("4559-3-Interstitial-720x1080px-1", clic.getQueryParameter("block_id"));
    }

    @Test
    public void houseInterstitialClosesRecordingTheTimeUnlessIgnoredAndOpensLinksElsewhere() {
        App.splash();
        Splash.c.mostrarInterstitial("1");
        Intent i = interstitial();
        // Cleared so the close below can be seen to record a time.
        CommonAds.tiempo_ultimo_anuncio = 0;
        InInterstitial ad = App.abrir(i);
        WebView web = ad.findViewById(R.id.wb);
        assertEquals(i.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/app"));
        Intent enlace = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("https://shop.example/app", enlace.getDataString());
        // Closing with the button finishes the screen and records the time of this ad, which
        // starts the next gap.
        App.click(ad, R.id.cerrar);
        assertTrue(ad.isFinishing());
        assertTrue(CommonAds.tiempo_ultimo_anuncio > 0);

        CommonAds.tiempo_ultimo_anuncio = 0;
        // An ad that ignores gaps must not start a new gap either, so the time stays 0 after back.
        InInterstitial ignorado = App.abrir(new Intent(i).putExtra("ignorarTiempos", true));
        ignorado.onBackPressed();
        assertTrue(ignorado.isFinishing());
        assertEquals(0, CommonAds.tiempo_ultimo_anuncio);
    }

    @Test
    public void configIsStoredAndReadBackAndABadAnswerLeavesIt() {
        App.splash();
        CommonAds c = Splash.c;
        // The config the app starts with already names the second interstitial's placement.
        assertEquals("4559-3-Interstitial-720x1080px-2", c.fileToObject().getIdUbicacion("Interstitial", "2"));

        c.objectToFile(c.readJsonAppData(RESPUESTA));
        AuxiliarApp leida = c.fileToObject();
        assertEquals(77, leida.getId());
        assertEquals(60, leida.getTiempo_entre_inter());
        assertEquals(java.util.Arrays.asList(5, 90), leida.getTiempo_entre_inters());
        assertEquals(java.util.Arrays.asList("AdMob", "Nuestra"), leida.getOrdenRedes("Banner", "1"));
        assertEquals("77-1-Interstitial-720x1080px-1", leida.getIdUbicacion("Interstitial", "1"));
        assertFalse(leida.getIgnorarUbicacion("1"));
        assertTrue(leida.getIgnorarUbicacion("2"));

        // With one hour to renew, a config just stored is fresh; an old stored date makes
        // renewData true.
        c.hoursToRenew = 1;
        assertFalse(c.renewData());
        c.context.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE).edit().putString("date", "2020/01/01 00:00:00").commit();
        assertTrue(c.renewData());

        // A new start asks the ad server, which does not answer here: the stored config stays.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.splash();
        assertTrue(Splash.c.renewData());
        assertEquals(77, Splash.c.fileToObject().getId());
    }

    @Test
    public void storedConfigOfAnotherShapeIsRetriedUntilAGoodOneIsStored() {
        // A stored JSON array instead of an app object cannot be read, so CommonAds starts
        // uninitialised.
        RuntimeEnvironment.getApplication().getSharedPreferences("adsPrefs", Context.MODE_PRIVATE).edit().putString("auxiliarApp", "[]").commit();
        App.splash();
        CommonAds c = Splash.c;
        assertFalse(c.inicializado);
        c.objectToFile(c.readJsonAppData(RESPUESTA));
        // Within five seconds of main-looper time CommonAds reads the good config and becomes
        // initialised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(c.inicializado);
        assertEquals(77, c.app_data.getId());
    }

    @Test
    public void consentChoiceReachesAdMob() {
        Splash s = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // The first start asks for consent with a dialog; the positive button turns AdMob's
        // consent on.
        AlertDialog d = App.dialogo();
        assertTrue(d.isShowing());
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(((ModuloAdmob) Splash.c.admob).consent);

        // The choice is kept: the next start asks nothing.
        App.abrir(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // No new dialog is shown, so the latest dialog is still the first one.
        assertSame(d, App.dialogo());
        // Clearing the consent preferences makes the next start ask again; refusing turns consent
        // off.
        s.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().clear().commit();
        App.abrir(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        App.pulsar(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(((ModuloAdmob) Splash.c.admob).consent);
    }

    @Test
    public void offlineBannerShowsOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // With no active network the banner stays empty for ten seconds.
        shadowOf(cm).setActiveNetworkInfo(null);
        App.abrir(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        Mesa m = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Mesa.class));
        FrameLayout banner = m.findViewById(R.id.banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, banner.getChildCount());

        shadowOf(cm).setActiveNetworkInfo(red);
        // Once the network is back, within five seconds the banner is filled with the house
        // WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(banner.getChildAt(0) instanceof WebView);
    }
}
