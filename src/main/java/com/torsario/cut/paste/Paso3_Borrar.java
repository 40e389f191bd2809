/*
 * Shows the cropped picture from Paso2_Recortar in a DrawingView where strokes mark what to drop,
 * with buttons to switch between erasing and moving. On accept the strokes become a mask cut out
 * of a copy of the picture with DST_OUT, the result is trimmed and written as a PNG. Leaving by
 * accept or by a confirmed back finishes this screen and Paso1_Rotar.p1, which must not be null
 * then.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Third step: the finger erases what should not be part of the sticker, and aceptar writes the
 * rest as a PNG sticker into the private MyStickers folder.
 */
public class Paso3_Borrar extends Activity {

	DrawingView dv;
	View goma, mover, aceptar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.paso3_borrar);

		// Strokes lie over the picture and paint the transparency texture, so what the finger
		// covers looks erased. DrawingView starts in move/zoom mode; mover() makes the finger draw.
		dv = new DrawingView(this, Paso2_Recortar.recortada);
		dv.setModo(false);
		dv.colorante = Color.WHITE;
		dv.pintarTextura();
		dv.mover();
		((FrameLayout) findViewById(R.id.contenedor)).addView(dv);

		// The banner is filled only after the first layout, when its frame has a size; the
		// listener removes itself so this runs once.
		findViewById(R.id.banner).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				findViewById(R.id.banner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Placement "1" of the ads module the Splash screen created.
				Splash.c.mostrarBanner((FrameLayout) findViewById(R.id.banner), "1");
			}
		});

		goma = findViewById(R.id.goma);
		mover = findViewById(R.id.mover);
		aceptar = findViewById(R.id.aceptar);
		goma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dv.goma();
			}
		});
		mover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dv.mover();
			}
		});
		aceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardarSticker();
			}
		});
	}

	public void guardarSticker() {
		// Every stroke becomes an opaque mask; restoring strokes clear it again.
		dv.pasarABlanco();
		Bitmap mascara = dv.getmBitmap();
		Bitmap sticker = Paso2_Recortar.recortada.copy(Bitmap.Config.ARGB_8888, true);
		// A photo decoded from a JPEG is opaque; the sticker needs its alpha.
		sticker.setHasAlpha(true);
		Paint borrar = new Paint();
		// DST_OUT keeps the sticker only where the mask is transparent: every opaque mask pixel
		// clears the sticker pixel under it.
		borrar.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// DrawingView.onDraw centres the picture over its bitmap.
		new Canvas(sticker).drawBitmap(mascara, -((mascara.getWidth() - sticker.getWidth()) / 2),
				-((mascara.getHeight() - sticker.getHeight()) / 2), borrar);
		// cropBitmapTransparency trims the transparent border; a null result is reported as a
		// failure and nothing is written.
		sticker = GuardarImagen.cropBitmapTransparency(sticker);
		if (sticker == null) {
			Toast.makeText(this, R.string.failed, Toast.LENGTH_LONG).show();
			return;
		}
		// The time in milliseconds keeps file names apart, so a new sticker does not replace an
		// older one.
		File file = new File(getDir("MyStickers", MODE_PRIVATE), "sticker_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Toast.makeText(this, R.string.failed, Toast.LENGTH_LONG).show();
			return;
		}
		// From Mesa, the Mesa below resumes and shows the new sticker in its strip.
		salir();
	}

	/** Back to where the sticker was started: from Mesa, the Mesa below resumes with its layers. */
	void salir() {
		// Coming from the gallery, a new gallery screen is started; otherwise finishing is enough.
		if ("Galeria_stickers".equals(VariablesGlobales.desdeDondeCreoSticker)) {
			startActivity(new Intent(this, Galeria_stickers.class));
		}
		Paso1_Rotar.p1.finish();
		finish();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.exit_question))
				.setMessage(getString(R.string.exit_question_long))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						salir();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
}
