/*
 * Shows the photo whose path arrives in the "Uri" extra and lets the user turn it in quarter
 * steps. The result goes to the crop step through the static bmpRotated. Once the ImageView has
 * its size, the photo is decoded, turned if it is wider than tall, and shown; its file is then
 * deleted when the "MODE" extra is true. Taps on rotar only animate the view. The bitmap itself is
 * turned once, on aceptar, just before Paso2_Recortar starts and reads bmpRotated.
 */
package com.torsario.cut.paste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class Paso1_Rotar extends Activity
{
	//objetos UI
	FrameLayout main;
	ImageView img;
	View aceptar, rotar;


	//variables
	public static Activity p1;
	/**
	 * Static so that Paso2_Recortar can read it after this activity starts it; it holds the shown
	 * bitmap until aceptar replaces it with the turned one.
	 */
	static Bitmap bmpRotated, bmpFromSource;
	String urlfoto;
	int rotacion=0;
	/**
	 * True while a rotate animation runs; rotar taps are ignored until onAnimationEnd clears it,
	 * so rotacion and the shown angle stay in step.
	 */
	boolean pausado = false;
	Boolean remove;
	CargarImagen ci;

	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.paso1_rotar);
		//recojo url foto
		urlfoto = getIntent().getStringExtra("Uri");
		//recojo flag de si el fichero de la imagen debe ser borrado
		remove = getIntent().getBooleanExtra("MODE", false);


		inicializar();


		// Waits for a layout pass because img has no measured width and height before then, and
		// the resize below uses them.
		img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()	{

			public void onGlobalLayout() {

				Splash.c.mostrarBanner((FrameLayout) findViewById(R.id.banner), "1");
				Splash.c.mostrarInterstitial("1");

				// Removed at once so the decode and any file deletion run a single time, not on
				// every later layout.
				img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (urlfoto!=null) {
					Bitmap b=BitmapFactory.decodeFile(urlfoto);
					// A photo that is gone or unreadable gives nothing to turn.
					if (b == null) {
						Toast.makeText(Paso1_Rotar.this, R.string.failed, Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					// A photo wider than tall is turned 90 degrees here, and that turn is part of
					// bmpRotated; rotacion still starts at 0.
					if (b.getWidth()>b.getHeight()) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);

						float rel = img.getHeight() / b.getHeight();

						Log.d("INFO_INFO", "WIDTH: "+img.getWidth()+" HEIGHT: "+img.getHeight());


						Bitmap bmp = resize(b,img.getWidth(),Math.round(img.getHeight()*rel));
						Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(),bmp.getHeight(), matrix, true);
						bmpRotated=bmp2;
						BitmapDrawable dr = new BitmapDrawable(getResources(),bmp2);
						img.setImageDrawable(dr);
					}
					else {
						BitmapDrawable dr = new BitmapDrawable(getResources(),b);
						bmpRotated=b;
						img.setImageDrawable(dr);
					}
					// The bitmap is already decoded, so deleting the source file does not change
					// what is shown or passed on.
					if (remove) {
						reloadData(new File(urlfoto));
					}
				}
			}
		});

		findViewById(R.id.banner).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()	{

			public void onGlobalLayout() {
				findViewById(R.id.banner).getViewTreeObserver().removeOnGlobalLayoutListener(this);

			}
		});

		funcionalidad();
	}

	public void inicializar() {
		p1 = this;
		
		img = (ImageView) findViewById(R.id.img);
		rotar = findViewById(R.id.rotar);
		aceptar = findViewById(R.id.aceptar);
		main = (FrameLayout) findViewById(R.id.main);
	}

	public void funcionalidad() {


		rotar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pausado) return;
				pausado = true;
				// rotacion only takes the values 0, 90, 180 and 270. Example: after 270 a tap
				// gives 0, which animates from -90 to 0 and looks the same as 270 to 360.
				rotacion = (rotacion+90)%360;
				RotateAnimation rotateBuble = new RotateAnimation(rotacion-90, rotacion, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateBuble.setDuration(100);  
				rotateBuble.setFillAfter(true);
				rotateBuble.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {				
					}
					public void onAnimationRepeat(Animation animation) {				
					}
					public void onAnimationEnd(Animation animation) {				
						pausado = false;						
					}
				});
				img.startAnimation(rotateBuble);
			}
		});

		aceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//evitar spam
				aceptar.setOnClickListener(null);

				//Rotar imagen
				Matrix matrix = new Matrix();  
				matrix.setRotate(rotacion);  

				// Replaces the shared bitmap with the turned one before Paso2_Recortar reads it;
				// at rotacion 0 the matrix is the identity.
				bmpRotated = Bitmap.createBitmap(bmpRotated, 0, 0, bmpRotated.getWidth(), bmpRotated.getHeight(), matrix, false);

				//Hay que redimensionar la imagen para que tenga el tamaño del lienzo.
				//Algoritmo de redimensión se hace en el siguiente paso, Paso2_Recortar, por lo que lanzo ese siguiente activity
				Intent i = new Intent(Paso1_Rotar.this, Paso2_Recortar.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Fits the bitmap inside w by h and keeps its aspect ratio by shrinking the side that would
	 * overflow. Example: 4000x3000 (ratio 1.333) into 1080x1920 gives 1080/1920 = 0.5625, which is
	 * not above the ratio, so h becomes 810 and the result is 1080x810. If w or h is zero or
	 * negative, the input comes back unchanged.
	 */
	private static Bitmap resize(Bitmap BitmapOrg, int w, int h) {
		if (h > 0 && w > 0) {
			final float ratio = (float)BitmapOrg.getWidth() /(float)BitmapOrg.getHeight();
			if ((float)w/(float)h > ratio) {
				w = (int)((float)h * ratio);
			}
			else h = (int)((float)w / ratio);
			Bitmap out = Bitmap.createScaledBitmap(BitmapOrg, w, h, true);
			out = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight());
			return out;
		}
		return BitmapOrg;
	}

	/**
	 * Deletes the photo file off the main thread, then asks the media scanner to rescan that path
	 * so media listings drop it.
	 */
	public void reloadData(final File file) { 
		@SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> foto = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("ASYNC_INFO", "PREPARADO PARA ELIMINAR  "+file.getPath());
				file.delete();
				MediaScannerConnection.scanFile(Paso1_Rotar.this, new String[] {file.getPath()}, null, null);
				Log.d("ASYNC_INFO", "TOPE ELIMINADO");
				return null;
			}

		};
		foto.execute();
	}

	@Override
	public void onBackPressed()	{
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.exit_question))
				.setMessage(getString(R.string.exit_question_long))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()	{
					@Override
					public void onClick(DialogInterface dialog, int which)	{
						// Returns to the origin screen. The Mesa branch forwards its UriFondoMesa
						// extra, and any other value goes to Splash.
						if (VariablesGlobales.desdeDondeCreoSticker.equals("Galeria_stickers")) {
							Intent intent = new Intent(Paso1_Rotar.this, Galeria_stickers.class);
							startActivity(intent);
							finish();
						}
						else if (VariablesGlobales.desdeDondeCreoSticker.equals("Mesa")) {
							Intent intent = new Intent(Paso1_Rotar.this, Mesa.class);
							intent.putExtra("UriFondoMesa", getIntent().getStringExtra("UriFondoMesa"));
							startActivity(intent);
							finish();
						}
						else {
							Intent intent = new Intent(Paso1_Rotar.this, Splash.class);
							startActivity(intent);
							finish();
						}
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
}
