/*
 * Shows an ad page full screen in a WebView loaded from the intent's "url" extra and handles the
 * two ways a user leaves it. A tap on a link inside the page reads the ad details from the intent
 * extras into fields, starts a PostSender that sends them and the link to a click endpoint in the
 * background, and opens the link in an outside app. Closing with the close view or the back key
 * records the show time through CommonAds.setLastTime, unless the "ignorarTiempos" extra is true.
 */
package com.ads.server.toptrendingapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class InInterstitial extends Activity {

    /**
     * Filled on the UI thread in the click handler just before PostSender is started, and read by
     * its background thread to build the report URL.
     */
    String idUbicacion, idCampana, idRecurso;
    String country, language, device, version;
    int app,id_app;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                // set the flags of activity fullscreen
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.webview);
        WebView webview = (WebView) findViewById(R.id.wb);

        webview.getSettings().setAppCacheMaxSize( 0 );
        webview.getSettings().setAllowFileAccess( false );
        webview.getSettings().setAppCacheEnabled( false );
        webview.setWebViewClient( new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url){

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // There wasn't any application that could open this URL.
                }
                // Returning true stops the WebView from navigating to the link itself.
                return true;
            }
        }  );

        // The launching intent must carry extras with a "url" string; getExtras() returning null
        // would throw here.
        String url = getIntent().getExtras().getString("url");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);

        // Replaces the client set above, so link taps are reported as clicks before being opened
        // outside.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                try {

                    Log.d("SDK_INFO","CLICK");

                    idUbicacion = getIntent().getExtras().getString("id_block");
                    idCampana = getIntent().getExtras().getString("id_camp");
                    idRecurso = getIntent().getExtras().getString("id_res");
                    id_app =  getIntent().getExtras().getInt("id_app");
                    app = getIntent().getExtras().getInt("app");
                    country = getIntent().getExtras().getString("country");
                    language = getIntent().getExtras().getString("language");
                    device = getIntent().getExtras().getString("device");
                    version = getIntent().getExtras().getString("version");



                    // The fields are set before execute, so the background task sees this click's
                    // values; the tapped URL travels as params[0].
                    new PostSender().execute(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                } catch (Exception e) {
                    e.printStackTrace();

                    // If reading extras or starting the viewer fails, returning false lets the
                    // WebView load the URL itself.
                    return false;
                }
                return true;

            }
        });

        View cerrarDialogo = findViewById(R.id.cerrar);

        cerrarDialogo.setOnClickListener(view -> {

            // A missing extra counts as false, so the close time is recorded unless the launcher
            // asked to skip it.
            if (!getIntent().getExtras().getBoolean("ignorarTiempos", false)) {
                CommonAds.setLastTime();
            }

            this.finish();
        });

    }



    @Override
    public void onBackPressed() {
        if (!getIntent().getExtras().getBoolean("ignorarTiempos", false)) {
            CommonAds.setLastTime();
        }
        super.onBackPressed();
    }


    /**
     * Sends one click report as a plain GET and ignores the response.
     */
    private class PostSender extends AsyncTask<String, Void, String> {
        public PostSender() {
            super();
        }
        @Override
        protected String doInBackground(String... params) {

            try {
                // A null resource id is sent as "default"; string values go through Uri.encode,
                // while the two ints are appended as they are.
                URL in_impressions = new URL("https://clicks.example/analytic-click?block_id=" + Uri.encode(idUbicacion) + "&campaign_id=" + Uri.encode(idCampana) + "&resource_id=" + Uri.encode((idRecurso == null) ? "default" : idRecurso) + "&app_r="+ id_app +"&url_link=" + Uri.encode(params[0])+
                        "&app="+app+"&country="+Uri.encode(country)+"&language="+Uri.encode(language)+"&version="+Uri.encode(version)+"&device="+Uri.encode(device));

                // Opening the stream is what sends the request; it is closed right away and the
                // body is never read.
                in_impressions.openStream().close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // Runs on every path, so the result is always the tapped URL whatever happened to
                // the request.
                return params[0];
            }
        }
        @Override
        protected void onPostExecute(String result) {
            try {

                Log.d("SDK_INFO", "Post realizado");
            } catch (IllegalStateException e) {

                Log.d("SDK_INFO", "Fallo al realizar el post");

            }
        }
    }
}
