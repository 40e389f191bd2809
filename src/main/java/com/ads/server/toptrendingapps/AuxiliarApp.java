/*
 * Holds one app's ad settings (ids, name, user, version, platform, interstitial timing values,
 * categories) plus its list of AuxiliarUbicacion placements, and answers lookups against that
 * list. Each lookup scans the placements in order and takes the first whose id, cut after its last
 * "px-", equals the given suffix; two of them also match a placement name, and the third fixes
 * that name to "Interstitial". On no match, or on any exception during the scan, each returns its
 * own default instead of failing.
 */
package com.ads.server.toptrendingapps;

import android.util.Log;

import java.util.ArrayList;

public class AuxiliarApp {
    private String _id;
    private int id;
    private String nombre;
    private String user;
    private String version;
    private String plataforma;
    private int tiempo_entre_inter;
    private ArrayList<Integer> tiempo_entre_inters;
    private ArrayList<String> categories;
    /**
     * The only field the lookup methods read; if it is null, the for-each throws, the exception is
     * logged and the method's default is returned.
     */
    private ArrayList<AuxiliarUbicacion> ubicaciones;

    public AuxiliarApp(String _id, int id, String nombre, String user, String version, String plataforma, int tiempo_entre_inter, ArrayList<Integer> tiempo_entre_inters, ArrayList<String> categories, ArrayList<AuxiliarUbicacion> ubicaciones) {
        this._id = _id;
        this.id = id;
        this.nombre = nombre;
        this.user = user;
        this.version = version;
        this.plataforma = plataforma;
        this.tiempo_entre_inter = tiempo_entre_inter;
        this.tiempo_entre_inters = tiempo_entre_inters;

        this.categories = categories;
        this.ubicaciones = ubicaciones;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public int getTiempo_entre_inter() {
        return tiempo_entre_inter;
    }

    public void setTiempo_entre_inter(int tiempo_entre_inter) {
        this.tiempo_entre_inter = tiempo_entre_inter;
    }

    public ArrayList<Integer> getTiempo_entre_inters() {
        return tiempo_entre_inters;
    }

    public void setTiempo_entre_inters(ArrayList<Integer> tiempo_entre_inters) {
        this.tiempo_entre_inters = tiempo_entre_inters;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public ArrayList<AuxiliarUbicacion> getUbicaciones() {
        return ubicaciones;
    }

    public void setUbicaciones(ArrayList<AuxiliarUbicacion> ubicaciones) {
        this.ubicaciones = ubicaciones;
    }

    @Override
    public String toString() {
        return "AuxiliarApp{" +
                "id=" + id +
                ", nombre='" + nombre + '\'' +
                ", user='" + user + '\'' +
                ", version='" + version + '\'' +
                ", plataforma='" + plataforma + '\'' +
                ", tiempo_entre_inter=" + tiempo_entre_inter +
                ", tiempo_entre_inters=" + tiempo_entre_inters +
                ", categories=" + categories +
                ", ubicaciones=" + ubicaciones +
                '}';
    }

    /**
     * Returns the network order of the first matching placement, so a later placement with the
     * same name and suffix is never reached.
     */
    public ArrayList<String> getOrdenRedes(String nombreUbicacion, String sufijo) {
        try {
            for (AuxiliarUbicacion aux : ubicaciones) {

                // The greedy pattern strips everything up to and including the last "px-". For
                // example, "abcpx-1" becomes "1", which must equal sufijo exactly. An id without
                // "px-" is compared whole.
                if (aux.getNombre_ubicacion().compareTo(nombreUbicacion) == 0 && aux.getId_ubicacion().replaceAll(".*px-", "").compareTo(sufijo) == 0) {

                    return aux.getOrden_redes();
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, including a null list or a placement with a null name
            // or id; control falls through to the default below.
            Log.d("SDK_INFO_ERROR", e.getMessage());
        }
        // Fallback when nothing matched: a new one-element list holding "Nuestra", built on every
        // call.
        ArrayList<String> porDefecto = new ArrayList<>();
        porDefecto.add("Nuestra");
        return porDefecto;
    }

    /**
     * Uses the same match as getOrdenRedes but returns the full unstripped id; for sufijo "1" a
     * placement id "abcpx-1" is returned as "abcpx-1".
     */
    public String getIdUbicacion(String nombreUbicacion, String sufijo) {
        try {
            for (AuxiliarUbicacion aux : ubicaciones) {

                if (aux.getNombre_ubicacion().compareTo(nombreUbicacion) == 0 && aux.getId_ubicacion().replaceAll(".*px-", "").compareTo(sufijo) == 0) {

                    return aux.getId_ubicacion();
                }
            }
        } catch (Exception e) {
            Log.d("SDK_INFO_ERROR", e.getMessage());
        }
        // String sentinel for no match or a failed scan; callers must compare against "-1", not
        // null.
        return "-1";
    }

    /**
     * Looks only at placements named "Interstitial" and reports whether that placement skips the
     * interval timing.
     */
    public boolean getIgnorarUbicacion(String sufijo) {
        try {
            for (AuxiliarUbicacion aux : ubicaciones) {

                if (aux.getNombre_ubicacion().compareTo("Interstitial") == 0 && aux.getId_ubicacion().replaceAll(".*px-", "").compareTo(sufijo) == 0) {

                    return aux.isIgnorarTiempos();
                }
            }
        } catch (Exception e) {
            Log.d("SDK_INFO_ERROR", e.getMessage());
        }
        // With no match the default is false, so interval timing still applies.
        return false;
    }
}
