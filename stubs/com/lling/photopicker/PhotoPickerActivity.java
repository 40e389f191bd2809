/*
 * Stand-in for the photo picker library com.lling.photopicker, which is not served here: a small
 * working replacement without the camera.
 */
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the jpg, jpeg and png files under the shared Pictures and DCIM folders, newest first. A tap
 * returns RESULT_OK with the picked path as the only entry of "picker_result"; back returns
 * RESULT_CANCELED.
 */
public class PhotoPickerActivity extends Activity {

    public static final String KEY_RESULT = "picker_result";
    static final int COLUMNAS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<File> fotos = new ArrayList<File>();
        buscar(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fotos);
        buscar(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fotos);
        Collections.sort(fotos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        int lado = getResources().getDisplayMetrics().widthPixels / COLUMNAS;
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(COLUMNAS);
        for (final File foto : fotos) {
            ImageView miniatura = new ImageView(this);
            miniatura.setScaleType(ImageView.ScaleType.CENTER_CROP);
            miniatura.setImageBitmap(miniatura(foto.getPath(), lado));
            miniatura.setContentDescription(foto.getName());
            miniatura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> elegida = new ArrayList<String>();
                    elegida.add(foto.getPath());
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_RESULT, elegida));
                    finish();
                }
            });
            grid.addView(miniatura, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(lado, lado)));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        setContentView(scroll);
    }

    private static void buscar(File carpeta, ArrayList<File> fotos) {
        File[] hijos = carpeta.listFiles();
        if (hijos == null) return;
        for (File f : hijos) {
            String nombre = f.getName().toLowerCase();
            if (f.isDirectory()) buscar(f, fotos);
            else if (nombre.endsWith(".jpg") || nombre.endsWith(".jpeg") || nombre.endsWith(".png")) fotos.add(f);
        }
    }

    /** The picture decoded at the smallest power-of-two reduction that still covers a cell. */
    private static Bitmap miniatura(String path, int lado) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= lado && o.outHeight / (o.inSampleSize * 2) >= lado) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
