/*
 * Turns a picker result into a bitmap small enough to work with, and scales bitmaps for other
 * code. localOnActivityResultMaxTam sets cargaCancelada on every call, so isCargaCancelada tells
 * the caller afterwards whether a null came from a cancel or from a file that could not be
 * decoded.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads the picture a picker returned and scales bitmaps.
 */
public class CargarImagen {

	boolean cargaCancelada = false;

	/** The bitmap scaled to exactly width x height. */
	public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * A result other than RESULT_OK marks the load cancelled and gives null. Otherwise the first
	 * path in "picker_result" is decoded and scaled down, keeping its ratio, to fit ancho x alto (a
	 * side that is not positive is free) and maxTam pixels on its longer side.
	 */
	public Bitmap localOnActivityResultMaxTam(int requestCode, int resultCode, Intent data, int ancho, int alto, Activity a, int maxTam) {
		cargaCancelada = resultCode != Activity.RESULT_OK || data == null;
		if (cargaCancelada) return null;
		Bitmap b = BitmapFactory.decodeFile(data.getStringArrayListExtra("picker_result").get(0));
		if (b == null) return null;
		// One scale meets every limit: the smallest of 1, maxTam over the longer side, and each
		// positive box side over its own. E.g. a 4000x3000 photo with maxTam 2000, ancho 1000 and
		// alto 0 gives min(1, 0.5, 0.25) = 0.25, so 1000x750.
		float escala = Math.min(1f, (float) maxTam / Math.max(b.getWidth(), b.getHeight()));
		if (ancho > 0) escala = Math.min(escala, (float) ancho / b.getWidth());
		if (alto > 0) escala = Math.min(escala, (float) alto / b.getHeight());
		// A picture already inside every limit is returned as decoded.
		if (escala >= 1f) return b;
		// Math.max(1, ...) keeps a very thin picture from rounding to a zero side, which
		// createScaledBitmap rejects.
		return getResizedBitmap(b, Math.max(1, Math.round(b.getWidth() * escala)), Math.max(1, Math.round(b.getHeight() * escala)));
	}

	public boolean isCargaCancelada() {
		return cargaCancelada;
	}
}
