/*
 * Static fields read and written by several screens; they last as long as the process and start as
 * null or 0.
 */
package com.torsario.cut.paste;

import android.graphics.drawable.Drawable;

/**
 * State shared between screens.
 */
public class VariablesGlobales {
	/** The screen a sticker is being made from: "Mesa" or "Galeria_stickers". */
	public static String desdeDondeCreoSticker;
	public static Drawable fondo_mesa;
	public static int esNuevoSticker;
}
