/*
 * Coordinates ad display in an Android app across three ad modules, keyed "AdMob", "Facebook" and
 * "Nuestra", from a per-app JSON configuration kept in SharedPreferences. The constructor calls
 * inicializar, which needs connectivity: it may start an asynchronous refresh of the JSON,
 * requests ad consent, loads the stored configuration into app_data (falling back to defaultJson),
 * builds the modules, sets inicializado and preloads interstitials. Until inicializado is set,
 * banner and interstitial requests either wait on a 5-second Handler poll or are dropped. Each
 * placement's orden_redes list picks which module serves it. tiempoCompletado enforces the wait
 * between interstitials using an instance counter and a static timestamp.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class CommonAds {

    /**
     * The three module slots are only assigned in inicializar, so any display method reached
     * before initialization would dereference null; the inicializado checks guard against this.
     */
    IRedAnuncios admob, facebook, nuestra;
    Activity activity;
    Context context;
    AuxiliarApp app_data;
    ViewGroup vg;
    String id_banner;
    /**
     * renewData compares the hours since the last save against this value, so at 0 any positive
     * elapsed time triggers a fresh download on every inicializar.
     */
    float hoursToRenew = 0;
    //TODO:  DATOS PARA NUESTRO JSON
    int id_app = 5409; // identificador de la aplicación
    /**
     * id_app, version_app and user become the query parameters of the configuration download in
     * getJsonAppData.
     */
    int version_app = 2; // version del documento de cada aplicación
    String user = "admin"; // el usuario que crea y trabaja con la aplicación
    String admob_app_id = "ca-app-pub-0000000000000000~0000000000";
    String admob_banner_id = "ca-app-pub-0000000000000000/0000000000";
    String admob_interstitial_id = "ca-app-pub-0000000000000000/1111111111";
    String facebook_app_id = "YOUR_FACEBOOK_APP_ID";
    String facebook_banner_id = "YOUR_FACEBOOK_BANNER_ID";
    String facebook_interstitial_id = "YOUR_FACEBOOK_INTERSTITIAL_ID";
    /**
     * Parsed by fileToObject only when nothing is stored under "auxiliarApp". Its
     * tiempo_entre_inters entry [""] yields an empty list, so the general tiempo_entre_inter of 60
     * seconds applies.
     */
    String defaultJson = "{\"_id\":\"5d08a1633c4f455e35f5a2c2\",\"user\":\"admin\",\"id\":4559,\"nombre\":\"Cut&Paste\",\"version\":\"4\",\"plataforma\":\"Android\",\"tiempo_entre_inter\":60,\"tiempo_entre_inters\":[\"\"],\"categories\":[\"Aplicación\"],\"ubicaciones\":[{\"id_ubicacion\":\"4559-3-Banner-728x90px-1\",\"nombre_ubicacion\":\"Banner\",\"resolucion_ubicacion\":\"728 x 90px\",\"orden_redes\":[\"Facebook\",\"AdMob\",\"Nuestra\"],\"descripcion\":\"\"},{\"id_ubicacion\":\"4559-3-Interstitial-720x1080px-1\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"Facebook\",\"AdMob\",\"Nuestra\"],\"descripcion\":\"\",\"ignorarTiempos\":\"false\"},{\"id_ubicacion\":\"4559-3-Interstitial-720x1080px-2\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"Nuestra\"],\"descripcion\":\"+Apps\",\"ignorarTiempos\":\"true\"}],\"state\":true}";
    String privacy = "http://privacy.example/privacy.html";

    // TODO: CONSENT VARS
    ConsentForm consentForm;
    /**
     * Publisher id passed to the consent SDK, derived from admob_banner_id in inicializar.
     */
    String id_editor;

    final String TAG = "SDK_INFO";
    final String TAG_E = "SDK_INFO_ERROR";

    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so the
     * constructor must run on a thread with a Looper, such as the main thread.
     */
    private Handler handler = new Handler();
    private Runnable runnabler;

    private Handler handlerCargarInter = new Handler();
    private Runnable runnablerCargarInter;

    /**
     * Counts interstitials allowed by tiempoCompletado. It selects which entry of
     * tiempo_entre_inters applies to the next wait.
     */
    int contador_de_anuncios = 0;
    /**
     * Static, so it is shared by every instance. It is written only by setLastTime and starts at
     * 0, which makes the first elapsed-time check pass.
     */
    static long tiempo_ultimo_anuncio;

    /**
     * Set by mostrarBanner when it is called too early, so runnabler shows the stored banner once
     * it gets a connection.
     */
    boolean reloadBanner = false;
    boolean inicializado = false;

    /**
     * Both runnables must exist before inicializar runs, because inicializar calls runnabler
     * directly when offline.
     */
    public CommonAds(Activity activity){

        // Offline-retry loop: it re-posts itself every 5000 ms until a connection appears, then
        // reruns inicializar and replays a deferred banner. It reads CommonAds.this.activity,
        // which inicializar assigns before it can call this.
        runnabler=new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Esperando que cargue internet");
                if(!isOnline(CommonAds.this.activity)){
                    handler.postDelayed(this,5000);
                }else{
                    inicializar(CommonAds.this.activity);
                    if(reloadBanner) mostrarBanner(vg,id_banner);
                }

            }
        };

        // Waits for both initialization and connectivity, unlike runnabler, which only needs
        // connectivity, before preloading interstitials.
        runnablerCargarInter=new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Esperando que cargue internet");
                if(!inicializado || !isOnline(CommonAds.this.activity)){
                    handlerCargarInter.postDelayed(this,5000);
                }else{
                    cargarInterstial();
                }

            }
        };


        inicializar(activity);

    }

    // METODO PRINCIPAL DE INICIALIZACION DE LA LIBRERIA
    public void inicializar(Activity activity){
        // Assigned before the connectivity check because runnabler and the isOnline calls
        // elsewhere read this field.
        this.activity = activity;
        // When offline, runnabler runs synchronously here; it finds no network and schedules
        // itself for 5 s later, so initialization resumes on its own.
        if(!isOnline(activity)) {
            runnabler.run();
            return;
        }
        // The download started just below is asynchronous, so fileToObject a few lines later still
        // reads the previously stored data; the new JSON reaches app_data later through recargar.
        context = activity.getApplicationContext();
        // The try catches IllegalStateException, which Gson's getAs* calls throw when the stored
        // JSON doesn't have the expected shape. In that case runnabler runs again 5 s later.
        try{


            //TODO: GESTION DE LA RENOVACION DE LOS TIEMPOS DEL JSON
            if(renewData()) getJsonAppData();




            //TODO: INICIO CONSENT CON LA PUBLICADA GENERADA EN ADMOB
            id_editor = admob_banner_id.replaceAll("ca-app-","").replaceAll("\\/.*","");
            // The line above strips "ca-app-" and everything from the first "/", so an id of the
            // form ca-app-pub-X/Y becomes pub-X.
            Log.d(TAG,id_editor);
            // se inicializa el consent
            inicializarConsent();
            // inicializo el objeto con los datos de mis anuncios
            app_data = fileToObject();

            //TODO: INICIALIZO LOS ADAPTADORES DE AD MOB, FAN Y NUESTRA
            admob = new ModuloAdmob();
            // Each module gets a back-reference to this object along with its banner, interstitial
            // and app ids; "Nuestra" is set up with the Activity through a separate method
            // instead.
            admob.inicializar(this,context,admob_banner_id,admob_interstitial_id,admob_app_id);
            facebook = new ModuloFacebook();
            facebook.inicializar(this,context,facebook_banner_id,facebook_interstitial_id,facebook_app_id);
            nuestra = new ModuloNuestra();
            ((ModuloNuestra)nuestra).inicializarAct(this,activity,context);

            // Set only after every module exists; all display and preload paths test this flag.
            inicializado = true;

            cargarInterstial();
        }catch(IllegalStateException e){
            Log.e("SDK_INFO",e.getMessage());
            // A shape error in the stored JSON means retrying the whole initialization through
            // runnabler 5 seconds later.
            handler.postDelayed(runnabler,5000);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * active network counts as offline.
     */
    public boolean isOnline(Activity activity) {
        ConnectivityManager cm;
        NetworkInfo netInfo;

        cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    //TODO: METODOS PARA INICIALIZAR EL CONSENT
    private void inicializarConsent(){
        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {id_editor};
        // The form is loaded only if the status is UNKNOWN and the request location is in the EEA
        // or undetermined. Otherwise the SDK's stored status stands, and a failed update is only
        // logged.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if(consentStatus == ConsentStatus.UNKNOWN && consentInformation.isRequestLocationInEeaOrUnknown()) {
                    loadConsent();
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.d(TAG_E,errorDescription);
            }
        });
    }

    /**
     * Builds a form that offers both personalized and non-personalized choices and shows it as
     * soon as it finishes loading. The result is written back in onConsentFormClosed.
     */
    public void loadConsent(){
        URL privacyUrl = null;
        try {
            // If privacy is malformed, the exception is printed and privacyUrl stays null when
            // passed to the builder.
            privacyUrl = new URL(privacy);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG,"Cargado el consentForm");
                        showConsent();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG,"Abierto el consentForm");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG,"Cerrado el consentForm");
                        // Consent form was closed.

                        // Esto es importante para poder modificar el consent de la clase INFORMATION que es
                        // a la que luego acceden los anuncios
                        ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);

                        // Only PERSONALIZED enables personalized ads. Every other status gives
                        // false. Until stored data can be read there is no AdMob module to tell.
                        if(admob == null) return;
                        // Only PERSONALIZED passes true to the AdMob module.
                        if(consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            ((ModuloAdmob)admob).setNewConsent(true);

                        }else {
                            ((ModuloAdmob)admob).setNewConsent(false);
                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG_E,"Error en el consentForm, error: " + errorDescription);
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // when all is set, load the form
        consentForm.load();
    }

    public void showConsent(){
        // Shows the form only if it exists, is not already visible and its Activity is not
        // finishing. Any exception from show is logged rather than propagated.
        if (consentForm != null && !consentForm.isShowing() && !activity.isFinishing()) {
            try{
                consentForm.show();
            }catch (Exception e){
                Log.d(TAG_E,e.getMessage());
            }

        }
    }

    //TODO: METODO PARA ENVIAR LOS DATOS RELACIONADOS CON LA APP AL SERVIDOR DE ANALITICA
    public void estaInstalada(){
        // The "instalada" flag in insPrefs makes this report a one-time event. It becomes true
        // only after installSender succeeds, so a failed send is retried on the next recargar.
        SharedPreferences settings = context.getSharedPreferences("insPrefs", Context.MODE_PRIVATE);
        Log.d(TAG,settings.getBoolean("instalada",false)+"");
        if(!settings.getBoolean("instalada",false)){
            // The query carries the app id, URL-encoded name, platform and version, the
            // upper-cased locale country and language, and the device's ANDROID_ID.
            String url = "https://analytics.example/analytic-recieve" + "?i=" + app_data.getId()+ "&n=" + Uri.encode(app_data.getNombre())+ "&p=" + Uri.encode(app_data.getPlataforma())+ "&c=" + context.getResources().getConfiguration().locale.getCountry().toUpperCase()+ "&l=" + context.getResources().getConfiguration().locale.getLanguage().toUpperCase()+ "&d=" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)+ "&v=" + Uri.encode(app_data.getVersion());
            Log.d(TAG,url);
            new installSender().execute(url);

        }
    }

    //TODO: METODO PARA RECARGAR LOS DATOS GUARDADOS DEL JSON
    public void recargar(){
        try{
            // If the stored JSON fails to parse, the assignment never happens and app_data keeps
            // its earlier value.
            app_data = fileToObject();
            Log.d("SDK_INFO_234",app_data.toString());
            estaInstalada();

        }catch(IllegalStateException e){
            Log.e("SDK_INFO_234",e.getMessage());
        }
    }
    public void mostrarBanner(ViewGroup vg, String id_banner){
        // When called too early, the request is remembered instead of dropped. runnabler replays
        // it with these stored values once it finds a connection.
        if(!isOnline(activity) || !inicializado) {
            Log.d(TAG,"Esperando que cargue internet");
            this.id_banner = id_banner;
            this.vg = vg;
            reloadBanner = true;
            return;
        }
        Log.d(TAG,app_data.getOrdenRedes("Banner",id_banner).toString());

        // The first entry of the placement's orden_redes chooses the module. Unrecognized names
        // fall back to "Nuestra", and an empty list makes get(0) throw.
        switch (app_data.getOrdenRedes("Banner",id_banner).get(0)){
            case "AdMob":
                admob.mostrarBanner(vg,0,id_banner);
                break;
            case "Facebook":
                facebook.mostrarBanner(vg,0,id_banner);
                break;
            case "Nuestra":
                nuestra.mostrarBanner(vg,0,id_banner);
                break;
            default:
                Log.d(TAG,"No se ha encontrado ningun match");
                nuestra.mostrarBanner(vg,0,id_banner);
                break;
        }
    }

    public void mostrarSiguienteBanner(ViewGroup vg, int posicion, String id_ubicacion){
        // Dispatches the entry at posicion of the same list and does nothing once posicion reaches
        // the list size. For example, with ["Facebook","AdMob","Nuestra"], posicion 1 picks AdMob
        // and posicion 3 returns.
        if(app_data.getOrdenRedes("Banner",id_ubicacion).size()<=posicion) return;

        switch (app_data.getOrdenRedes("Banner",id_ubicacion).get(posicion)){
            case "AdMob":
                admob.mostrarBanner(vg,posicion,id_ubicacion);
                break;
            case "Facebook":
                facebook.mostrarBanner(vg,posicion,id_ubicacion);
                break;
            case "Nuestra":
                nuestra.mostrarBanner(vg,posicion,id_ubicacion);
                break;
            default:
                Log.d(TAG,"No se ha encontrado ningun match");
                nuestra.mostrarBanner(vg,posicion,id_ubicacion);
                break;
        }
    }

    /**
     * Clears every child view of the container, not only the banner.
     */
    public void ocultarBanner(ViewGroup vg){
        vg.removeAllViews();
    }

    public void cargarInterstial(){
        // When not ready, runnablerCargarInter runs synchronously and reschedules itself every 5 s
        // until both conditions hold.
        if(!isOnline(activity) || !inicializado){
            Log.d(TAG,"Esperando que cargue internet");
            runnablerCargarInter.run();
        }else{
            // Only the AdMob and Facebook modules are preloaded; "Nuestra" gets no preload call.
            admob.cargarInterstitial();
            facebook.cargarInterstitial();
        }
    }

    public void mostrarInterstitial(String id_ubicacion){
        // Unlike mostrarBanner, an early interstitial request is discarded, not queued.
        if(!isOnline(activity) || !inicializado) {
            Log.d(TAG,"Esperando que cargue internet");
            return;
        }

        // Short-circuit order matters: when the placement ignores timing, tiempoCompletado is not
        // called, so the ad counter does not advance for that display.
        if(app_data.getIgnorarUbicacion(id_ubicacion) || tiempoCompletado()){
            switch(app_data.getOrdenRedes("Interstitial",id_ubicacion).get(0)){
                case "AdMob":
                    admob.mostrarInterstitial(0,id_ubicacion,app_data.getIgnorarUbicacion(id_ubicacion));
                    break;
                case "Facebook":
                    facebook.mostrarInterstitial(0,id_ubicacion,app_data.getIgnorarUbicacion(id_ubicacion));
                    break;
                case "Nuestra":
                    nuestra.mostrarInterstitial(0,id_ubicacion,app_data.getIgnorarUbicacion(id_ubicacion));
                    break;
                default:
                    Log.d(TAG,"No se ha encontrado ningun match");
                    nuestra.mostrarInterstitial(0,id_ubicacion,app_data.getIgnorarUbicacion(id_ubicacion));
                    break;
            }
        }

    }

    /**
     * Works like mostrarSiguienteBanner, for interstitial placements, and passes the caller's
     * ignorar_tiempo flag through unchanged.
     */
    public void mostrarSiguienteInterestitial(int posicion, String id_ubicacion,boolean ignorar_tiempo){
        if(app_data.getOrdenRedes("Interstitial",id_ubicacion).size()<=posicion) return;

        switch (app_data.getOrdenRedes("Interstitial",id_ubicacion).get(posicion)){
            case "AdMob":
                admob.mostrarInterstitial(posicion,id_ubicacion,ignorar_tiempo);
                break;
            case "Facebook":
                facebook.mostrarInterstitial(posicion,id_ubicacion,ignorar_tiempo);
                break;
            case "Nuestra":
                nuestra.mostrarInterstitial(posicion,id_ubicacion,ignorar_tiempo);
                break;
            default:
                Log.d(TAG,"No se ha encontrado ningun match");
                nuestra.mostrarInterstitial(posicion,id_ubicacion,ignorar_tiempo);
                break;
        }
    }

    // TODO: funciones para cargar y guardar los datos del JSON en Shared Preferences
    /*Funcion para extraer el JSON a guardar en el dispositivo*/
    public void getJsonAppData(){
        // DownloadJsonFile fetches the body off the main thread; its onPostExecute parses, stores
        // and reloads the result.
        new DownloadJsonFile().execute("https://ads.example/get_app_cliente?id=" + id_app + "&version=" + version_app + "&user=" + user);
    }

    /*Funcion para trabajar con el JSON obtenido*/
    public AuxiliarApp readJsonAppData(String json){
        // Expects a top-level JSON array and uses only its first element. An empty or non-array
        // body throws, and the caller catches it.
        JsonElement jsonElement = new JsonParser().parse(json);
        Log.d("SDK_INFO23",jsonElement.toString());
        JsonObject jsonObject  = jsonElement.getAsJsonArray().get(0).getAsJsonObject();
        String id = jsonObject.get("_id").getAsString();
        int numero_app = jsonObject.get("id").getAsInt();
        String nombre = jsonObject.get("nombre").getAsString();
        String user = jsonObject.get("user").getAsString();
        String version = jsonObject.get("version").getAsString();
        String plataforma = jsonObject.get("plataforma").getAsString();
        int tiempo_entre_inter = jsonObject.get("tiempo_entre_inter").getAsInt();

        ArrayList<Integer> tiempos_entre_inters = new ArrayList<>();
        // Parsing stops at the first non-numeric entry and keeps the integers read so far, so
        // ["30",""] gives [30] and [""] gives an empty list.
        try{
            for (JsonElement elInter:jsonObject.get("tiempo_entre_inters").getAsJsonArray()) {
                tiempos_entre_inters.add(elInter.getAsInt());
            }
        }catch (NumberFormatException e){
            // No se han introducido tiempos entres anuncios y se deja de manera predeterminada
        }


        ArrayList<String> categorias = new ArrayList();
        for(JsonElement elCategory:jsonObject.get("categories").getAsJsonArray()){
            categorias.add(elCategory.getAsString());
        }

        ArrayList<AuxiliarUbicacion> ubicaciones = new ArrayList<>();
        for(JsonElement objUbi:jsonObject.get("ubicaciones").getAsJsonArray()){
            String id_ubicacion = objUbi.getAsJsonObject().get("id_ubicacion").getAsString();
            String nombre_ubicacion = objUbi.getAsJsonObject().get("nombre_ubicacion").getAsString();
            String resolucion_ubicacion = objUbi.getAsJsonObject().get("resolucion_ubicacion").getAsString();
            ArrayList<String> ordenes_redes = new ArrayList<>();
            for(JsonElement ordReds:objUbi.getAsJsonObject().get("orden_redes").getAsJsonArray()){
                ordenes_redes.add(ordReds.getAsString());
            }
            // Only Interstitial placements read ignorarTiempos, and they must carry it. JSON
            // strings such as "true" are accepted because getAsBoolean parses string primitives.
            if(nombre_ubicacion.compareTo("Interstitial")==0){ // si es un intersitial se guarda el valor de ignorar tiempos
                boolean ignorarTiempos = objUbi.getAsJsonObject().get("ignorarTiempos").getAsBoolean();
                ubicaciones.add(new AuxiliarUbicacion(id_ubicacion,nombre_ubicacion,resolucion_ubicacion,ordenes_redes,ignorarTiempos));
            }else{
                ubicaciones.add(new AuxiliarUbicacion(id_ubicacion,nombre_ubicacion,resolucion_ubicacion,ordenes_redes));
            }

        }

        return new AuxiliarApp(id,numero_app,nombre,user,version,plataforma,tiempo_entre_inter,tiempos_entre_inters,categorias,ubicaciones);

    }

    /*Funciones para transformar objeto a string y almacenar datos AuxiliarApp*/
    public void objectToFile(AuxiliarApp auxiliarApp){
        // Stores the Gson form of the object together with a save timestamp. renewData later
        // measures the age of the data from that timestamp.
        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("auxiliarApp",gson.toJson(auxiliarApp));
        editor.putString("date",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        // commit writes synchronously, so the recargar call that follows in DownloadJsonFile reads
        // the new values.
        editor.commit();
    }

    /**
     * Rebuilds app_data from the stored object, or from defaultJson when none is saved. Unlike
     * readJsonAppData, it expects a top-level object rather than an array, and reads the same
     * keys.
     */
    public AuxiliarApp fileToObject(){
        SharedPreferences prefs = context.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        String stringAppObject = prefs.getString("auxiliarApp",defaultJson);
        JsonElement jsonElement = new JsonParser().parse(stringAppObject);
        Log.d("SDK_INFO23",jsonElement.toString());
        JsonObject jsonObject  = jsonElement.getAsJsonObject();
        String id = jsonObject.get("_id").getAsString();
        int numero_app = jsonObject.get("id").getAsInt();
        String nombre = jsonObject.get("nombre").getAsString();
        String user = jsonObject.get("user").getAsString();
        String version = jsonObject.get("version").getAsString();
        String plataforma = jsonObject.get("plataforma").getAsString();
        int tiempo_entre_inter = jsonObject.get("tiempo_entre_inter").getAsInt();

        ArrayList<Integer> tiempos_entre_inters = new ArrayList<>();
        try{
            for (JsonElement elInter:jsonObject.get("tiempo_entre_inters").getAsJsonArray()) {
                tiempos_entre_inters.add(elInter.getAsInt());
            }
        }catch (NumberFormatException e){
            // No se han introducido tiempos entres anuncios y se deja de manera predeterminada
        }


        ArrayList<String> categorias = new ArrayList();
        for(JsonElement elCategory:jsonObject.get("categories").getAsJsonArray()){
            categorias.add(elCategory.getAsString());
        }

        ArrayList<AuxiliarUbicacion> ubicaciones = new ArrayList<>();
        for(JsonElement objUbi:jsonObject.get("ubicaciones").getAsJsonArray()){
            String id_ubicacion = objUbi.getAsJsonObject().get("id_ubicacion").getAsString();
            String nombre_ubicacion = objUbi.getAsJsonObject().get("nombre_ubicacion").getAsString();
            String resolucion_ubicacion = objUbi.getAsJsonObject().get("resolucion_ubicacion").getAsString();
            ArrayList<String> ordenes_redes = new ArrayList<>();
            for(JsonElement ordReds:objUbi.getAsJsonObject().get("orden_redes").getAsJsonArray()){
                ordenes_redes.add(ordReds.getAsString());
            }
            if(nombre_ubicacion.compareTo("Interstitial")==0){
                boolean ignorarTiempos = objUbi.getAsJsonObject().get("ignorarTiempos").getAsBoolean();
                ubicaciones.add(new AuxiliarUbicacion(id_ubicacion,nombre_ubicacion,resolucion_ubicacion,ordenes_redes,ignorarTiempos));
            }else{
                ubicaciones.add(new AuxiliarUbicacion(id_ubicacion,nombre_ubicacion,resolucion_ubicacion,ordenes_redes));
            }

        }

        return new AuxiliarApp(id,numero_app,nombre,user,version,plataforma,tiempo_entre_inter,tiempos_entre_inters,categorias,ubicaciones);
    }

    // Indica si han pasado más horas que hoursToRenew desde el último guardado del JSON
    public boolean renewData(){
        SharedPreferences prefs = context.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        // Without a saved timestamp, the fallback lies far in the past, so a first run always asks
        // for a download.
        String strDate = prefs.getString("date","2012/01/01 10:31:48");
        SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date now = new Date();
        try {
            Date date = parserSDF.parse(strDate);
            // Milliseconds are divided by 3,600,000 to give hours. For example, a save 9,000,000
            // ms ago gives 2.5 hours, which exceeds hoursToRenew of 0.
            float calcDate = (now.getTime() - date.getTime())/ (1000 * 60 * 60.0f);
            Log.d("SDK_INFO", calcDate + " hours");
            if(calcDate > hoursToRenew) return true;

        } catch (Exception ex) {
            // An unparsable timestamp is printed and treated as "no renewal needed".
            ex.printStackTrace();
        }

        return false;
    }


    // Serie de metodos para controlar el tiempo entre anuncios
    public static void setLastTime(){
        // Records the current time in milliseconds as the reference point for the next
        // interstitial wait.
        tiempo_ultimo_anuncio = new Date().getTime();
    }

    /**
     * The first call passes unconditionally. Call n (n ≥ 2) waits tiempo_entre_inters[n-2] seconds
     * while that entry exists, then tiempo_entre_inter seconds. The counter advances only when
     * this returns true.
     */
    public boolean tiempoCompletado(){
        Log.d(TAG,contador_de_anuncios+"");
        Log.d("SDK_INFO_TIME",tiempo_ultimo_anuncio + " tiempo");
        Log.d("SDK_INFO_TIME",contador_de_anuncios+" cont anuncios");
        if( contador_de_anuncios == 0){
            contador_de_anuncios++;
            return true;
        }
        // Example: with tiempo_entre_inters [30,90] and a general value of 60, waits after the
        // first ad are 30 s, then 90 s, then 60 s for every later one.
        if(app_data.getTiempo_entre_inters().size()>contador_de_anuncios - 1){ // gestion de tiempos individuales
            Log.d("SDK_INFO_TIME",(new Date().getTime() - tiempo_ultimo_anuncio) + "");
            Log.d("SDK_INFO_TIME",app_data.getTiempo_entre_inters().get(contador_de_anuncios - 1)*1000 + "");
            // Elapsed time since setLastTime is compared in milliseconds, hence the factor of 1000
            // on the configured seconds.
            if((new Date().getTime() - tiempo_ultimo_anuncio) > app_data.getTiempo_entre_inters().get(contador_de_anuncios - 1)*1000){
                contador_de_anuncios++;
                return true;
            }
        }else{ // gestion de tiempo general
            // (new Date().getTime() - tiempo_ultimo_anuncio) tiempo pasado desde el último anuncio
            Log.d("SDK_INFO_TIME",(new Date().getTime() - tiempo_ultimo_anuncio) + "");
            Log.d("SDK_INFO_TIME",app_data.getTiempo_entre_inter()*1000 + "");
            if((new Date().getTime() - tiempo_ultimo_anuncio) > app_data.getTiempo_entre_inter()*1000){
                contador_de_anuncios++;
                return true;
            }
        }

        return false;
    }

    // CLASES PARA LAS PETICIONES AL SERVIDOR

    private class installSender extends AsyncTask<String, Void, String> {

        /**
         * Opening and immediately closing the stream is enough to send the GET request; the
         * response body is never read.
         */
        @Override
        protected String doInBackground(String... strings) {
            URL url = null;
            try {
                url = new URL(strings[0]);
                url.openStream().close();
                return "ok";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "no ok";

        }

        @Override
        protected void onPostExecute(String s) {
            // Only a request that raised no exception sets the "instalada" flag. Any failure
            // leaves it false for a later retry.
            if(s.compareTo("ok") == 0){
                SharedPreferences prefs = context.getSharedPreferences("insPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("instalada",true);
                editor.commit();
                Log.d(TAG,"Post realizado");

            }else{
                Log.d(TAG,"Fallo al realizar el post");
            }
        }
    }


    /**
     * Downloads the configuration JSON and, on the main thread, replaces the stored copy and
     * reloads app_data.
     */
    private class DownloadJsonFile extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            URL url = null;
            try {
                url = new URL(strings[0]);
                Scanner s = new Scanner(url.openStream(),"UTF8");
                // The \A delimiter makes the whole stream a single token, so next() returns the
                // complete body; an empty body yields "".
                s.useDelimiter("\\A");
                String json = (s.hasNext()) ? s.next() : "";
                s.close();
                return json;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }

            // Every failure, including any Throwable, ends here with an empty string, which
            // onPostExecute then fails to parse.
            return "";

        }

        @Override
        protected void onPostExecute(String s) {
            try{

                Log.d("SDK_INFO",s);
                try {
                    // Parse, store, then reload, in that order. A parse failure throws before
                    // objectToFile runs, so the previously stored configuration stays in place.
                    AuxiliarApp json = readJsonAppData(s);
                    objectToFile(json);
                    // recargar also triggers the one-time install report, so the report is sent
                    // only after a successful download.
                    recargar();
                }catch (Exception e){
                    Log.d("SDK_INFO","ERROR");
                }

            }catch (IllegalStateException e){
                Log.d("SDK_INFO","Fallo al cargar el json");
            }

        }
    }

}
