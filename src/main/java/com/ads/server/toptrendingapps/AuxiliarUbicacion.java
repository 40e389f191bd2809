/*
 * Holds one ad placement of the stored JSON config: its id, its name, its resolution, the ordered
 * networks to try and whether the gap between interstitials is skipped for it. Instances come from
 * the constructors or from Gson filling the fields by their JSON keys, and the getters expose what
 * the ad code reads.
 */
package com.ads.server.toptrendingapps;

import java.util.ArrayList;

/**
 * One placement of the ad configuration. The field names are the JSON keys, since CommonAds stores
 * this class with Gson and reads it back by those keys.
 */
public class AuxiliarUbicacion {
    private String id_ubicacion;
    private String nombre_ubicacion;
    private String resolucion_ubicacion;
    private ArrayList<String> orden_redes;
    private boolean ignorarTiempos;

    /**
     * The four-argument form leaves ignorarTiempos false, so the placement keeps the usual gap
     * between interstitials.
     */
    public AuxiliarUbicacion(String id_ubicacion, String nombre_ubicacion, String resolucion_ubicacion, ArrayList<String> orden_redes) {
        this(id_ubicacion, nombre_ubicacion, resolucion_ubicacion, orden_redes, false);
    }

    public AuxiliarUbicacion(String id_ubicacion, String nombre_ubicacion, String resolucion_ubicacion, ArrayList<String> orden_redes, boolean ignorarTiempos) {
        this.id_ubicacion = id_ubicacion;
        this.nombre_ubicacion = nombre_ubicacion;
        this.resolucion_ubicacion = resolucion_ubicacion;
        this.orden_redes = orden_redes;
        this.ignorarTiempos = ignorarTiempos;
    }

    public String getId_ubicacion() {
        return id_ubicacion;
    }

    public String getNombre_ubicacion() {
        return nombre_ubicacion;
    }

    public ArrayList<String> getOrden_redes() {
        return orden_redes;
    }

    public boolean isIgnorarTiempos() {
        return ignorarTiempos;
    }
}
