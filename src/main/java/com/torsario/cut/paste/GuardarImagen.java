/*
 * Saves a view as an image file under external storage on a background thread, optionally followed
 * by a share chooser. While it saves, an inflated overlay covers the screen. The worker renders
 * the view to a bitmap, crops it to its non-transparent area, compresses and writes it, and
 * registers it with the media scanner. It then reports the path on the UI thread through
 * `GuardadoCompletado`. The overlay is always removed afterwards, with a toast for success or
 * failure. The static `fondoBlanco` flag, shared by all callers, decides whether views without a
 * background are drawn on white.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GuardarImagen {
	Activity mContext;
	Bitmap imagenGuardar;
	View vistaGuardar;

	public GuardarImagen(Bitmap imagenGuardar, String rutaFotos, Activity a) {
		this.imagenGuardar = imagenGuardar;
		this.mContext = a;
		// `mkdir` creates only the last folder, so this needs external storage's root to exist.
		RUTA_FOTOS=Environment.getExternalStorageDirectory().getPath()+"/"+rutaFotos;
		File myDir = new File(RUTA_FOTOS);
		if(!myDir.exists())
			myDir.mkdir();

	}

	/**
	 * Static, so a call to `setFondoBlanco` on any instance affects every later
	 * `getBitmapFromView`.
	 */
	static boolean fondoBlanco=false;
	public void setFondoBlanco(boolean b) {
		fondoBlanco=b;
	}


	String RUTA_FOTOS ;
							 
	CharSequence textOK = "Saved";
	CharSequence textKO = "Error";
	Toast toastOK;
	Toast toastKO;


	GuardadoCompletado gc;


	public Bitmap getFinalBitmap() {
		return imagenGuardar;
	}

	public static void guardar(View v, int viewt, Activity a, GuardadoCompletado gc){
		// An empty name makes the worker use a timestamp file name.
		guardar(v, "", viewt, a, gc);
	}

	public static void guardar(View v, String nombre, int viewt, Activity a, GuardadoCompletado gc){

		// The default format is JPEG.
		guardar(v, nombre, viewt, TYPE_JPEG, a, gc);

	}

	public static void guardar(View v, String nombre, int viewt,
							   int type, Activity a, GuardadoCompletado gc){

		ViewGroup mContentView = (ViewGroup)a.findViewById(android.R.id.content);
		LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		View vista_padre =inflater.inflate(viewt, mContentView,false);
		// A click listener makes the overlay clickable, so it takes taps meant for the views
		// beneath it while saving. The touch listener returns false, so normal click handling
		// still runs.
		vista_padre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		vista_padre.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});

		mContentView.addView(vista_padre);
		mContentView.postInvalidate();

		// An anonymous `Runnable` gets its inputs through `sets()`, which runs before `t.start()`.
		Thread t=new Thread(new Runnable() {

			int tipo;
			String nombre;

			View vista_padre;
			View vista_guardar;
			GuardadoCompletado gc;

			@Override
			public void run() {

				boolean error=false;

				try {

					// A view of zero width or height makes `createBitmap` throw, which is reported
					// as a failure.
					Bitmap bmp=getBitmapFromView(vista_guardar);

					// This returns null for a fully transparent view. compress then throws, so
					// error is set: the overlay goes with a failure message and gc is not called.
					bmp=cropBitmapTransparency(bmp);

					Activity a=(Activity) vista_guardar.getContext();

					// The file goes to a folder named after the app, not to `RUTA_FOTOS`.
					String rutaGuardado=Environment.getExternalStorageDirectory().getPath()+"/"+a.getString(R.string.app_name);
					File myDir = new File(rutaGuardado);
					if(!myDir.exists())
						myDir.mkdir();

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					if(tipo==TYPE_PNG)
						bmp.compress(Bitmap.CompressFormat.PNG, 95, stream);
					else
						bmp.compress(Bitmap.CompressFormat.JPEG, 95, stream);

					final String res;
					// With an empty name and PNG the file is e.g. ".../<app
					// name>/saved_1700000000000.png". A given name is used as is, plus the
					// extension.
					if(nombre.equals(""))
						res=rutaGuardado+File.separator+"saved_"+System.currentTimeMillis()+(tipo==TYPE_PNG ? ".png" : ".jpg");
					else
						res=rutaGuardado+File.separator+nombre+(tipo==TYPE_PNG ? ".png" : ".jpg");
					File file=new File(res);


					// An existing file is not an error here. The output stream then overwrites its
					// contents.
					file.createNewFile();

					try (FileOutputStream stream2 = new FileOutputStream(file)) {
						stream2.write(stream.toByteArray());
					}

					// Registering with the media scanner makes the file show up in gallery apps.
					// The completion listener does nothing.
					MediaScannerConnection.scanFile(a,
		                    new String[] { res }, new String[] { tipo==TYPE_PNG ? "image/png" : "image/jpg" },
		                    new MediaScannerConnection.OnScanCompletedListener() {
		                        public void onScanCompleted(String path, Uri uri) {

		                        }
		                });
					// The callback runs on the UI thread with the absolute file path, passed in
					// through `setRes`.
					if(gc!=null){
						a.runOnUiThread(new Runnable() {
							String res;
							@Override
							public void run() {
								gc.guardadoCompletado(res);
							}

							public Runnable setRes(String res){
								this.res = res;
								return this;
							}
						}.setRes(res));
					}

				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
				catch (Exception e) {
					e.printStackTrace();
					error = true;
				}


				// The overlay is removed and the toast shown whether the save failed or not.
				final int mensaje = error ? R.string.failed : R.string.imagenGuardada;
					((Activity)vista_padre.getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ViewGroup mContentView = (ViewGroup)vista_padre.getParent();
							mContentView.removeView(vista_padre);
							Toast.makeText(vista_padre.getContext(), mensaje, Toast.LENGTH_LONG).show();
						}
					});

			}

			public Runnable sets(int tipo, String nombre, View vista_padre, View vista_guardar, GuardadoCompletado gc){
				this.tipo = tipo;
				this.nombre = nombre;
				this.vista_padre = vista_padre;
				this.vista_guardar = vista_guardar;
				this.gc = gc;
				return this;
			}
		}.sets(type, nombre, vista_padre, v, gc));

		t.start();

	}
	public static void compartir(View v, String nombre, int viewt, Activity a, GuardadoCompletado gc){

		// The share starts from the save callback, so it runs on the UI thread once the file
		// exists.
		guardar(v, nombre, viewt, a, new GuardadoCompletado() {

			GuardadoCompletado guardComp;
			Activity actividad;
			@Override
			public void guardadoCompletado(String ruta) {

				try{

					Uri rutaF;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        File ruta_Archivo = new File(ruta);
                        rutaF = FileProvider.getUriForFile(actividad, "com.torsario.cut.paste.provider",ruta_Archivo);
                    }
                    else
                        rutaF = Uri.parse("file://" + ruta);


					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpg");
					share.putExtra(Intent.EXTRA_STREAM, rutaF);
					actividad.startActivity(Intent.createChooser(share, "Share"));
					// The caller receives the Uri's path. For a `FileProvider` Uri this is not the
					// file system path.
					if(guardComp!=null)
						guardComp.guardadoCompletado(rutaF.getPath());

				}catch(Exception e){
					// Any failure while building or starting the share shows a toast instead.
					actividad.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(actividad, "Error 47", Toast.LENGTH_LONG).show();
						}
					});
				}

			}

			public GuardadoCompletado setActivity(Activity mContext, GuardadoCompletado gc)
			{
				guardComp=gc;
				actividad=mContext;
				return this;
			}

		}.setActivity(a, gc));

	}

	public static Bitmap getBitmapFromView(View view) {
		//Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		//Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		//Get the view's background
		Drawable backgroundDrawable = view.getBackground();
		// With `fondoBlanco` every pixel becomes opaque, so the later crop keeps the full view.
		// Without it the fresh bitmap stays transparent where the view draws nothing.
		if (backgroundDrawable!=null) 
			//has background drawable, then draw it on the canvas
			backgroundDrawable.draw(canvas);
		else
			if(!fondoBlanco)
			canvas.drawColor(Color.TRANSPARENT);
			else
				canvas.drawColor(Color.WHITE);
			
		//Draw the view on the canvas
		view.draw(canvas);
		//return the bitmap
		return returnedBitmap;
	}

	/**
	 * Returns the smallest rectangle that holds every pixel with alpha above zero, found by
	 * scanning each pixel.
	 */
	public static Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {

		int minX = sourceBitmap.getWidth();

		int minY = sourceBitmap.getHeight();

		int maxX = -1;

		int maxY = -1;

		for (int y = 0; y < sourceBitmap.getHeight(); y++)

		{

			for (int x = 0; x < sourceBitmap.getWidth(); x++)

			{

				// The alpha is the top byte of the ARGB color.
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;

				if (alpha > 0)
				// pixel is not 100% transparent

				{

					if (x < minX)

						minX = x;

					if (x > maxX)

						maxX = x;

					if (y < minY)

						minY = y;

					if (y > maxY) maxY = y;
				}
			}
		}

		if ((maxX < minX) || (maxY < minY)) return null; // Bitmap is entirely transparent

		// crop bitmap to non-transparent area and return:

		return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
	}
	/**
	 * Any type other than `TYPE_PNG` is saved as JPEG.
	 */
	public static final int TYPE_PNG=0;
	public static final int TYPE_JPEG=1;

}
