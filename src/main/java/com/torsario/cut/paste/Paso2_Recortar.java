/*
 * Lets the user drag and pinch-resize a crop box over the bitmap turned in Paso1_Rotar, then crops
 * that area and passes it to Paso3_Borrar through the static recortada. After the first layout,
 * funcionalidadUI shows the image scaled to the screen width and places the box. It also computes
 * the empty bands (hueco_derecha, hueco_arriba) between the image and its container, and both the
 * touch handler and the crop depend on them. The crop maps the box to bitmap pixels on a worker
 * thread, then returns to the UI thread to move on.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

//cuadro movible
public class Paso2_Recortar extends Activity
{
	//objetos Ui
	ImageView img;
	FrameLayout contenedor, main;
	CuadroRecorte cuadro;
	View aceptar;

	//variables
	public static Activity p2;
	/**
	 * The width/height ratio of contenedor, set in funcionalidadUI; pinch resizing keeps the box
	 * at this ratio.
	 */
	float proporcion;
	Bitmap bmpOriginal;
	static Bitmap recortada;

	//para el movimiento
	float xini, yini, cuadro_x_ini, cuadro_y_ini;
	int cuadro_width_ini;
	double separacion_ini;
	/**
	 * Set by the first two-finger move and cleared at ACTION_UP, so one-finger dragging stays off
	 * for the rest of that gesture.
	 */
	boolean movimiento_bloqueado=false;
	int hueco_derecha, hueco_arriba; //margen libre entre la imagen y el contenedor

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.paso2_recortar);

		inicializar();
		
		findViewById(R.id.banner).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout() {
				findViewById(R.id.banner).getViewTreeObserver().removeOnGlobalLayoutListener(this);

				Splash.c.mostrarBanner((FrameLayout)findViewById(R.id.banner), "1");
				Splash.c.mostrarInterstitial("1");
			}
		});

		funcionalidad();

		funcionalidadUI();
	}

	public void inicializar()	{
		p2 = this;
		
		main = (FrameLayout) findViewById(R.id.main);
		img = (ImageView) findViewById(R.id.img);
		bmpOriginal = Paso1_Rotar.bmpRotated;
		contenedor = (FrameLayout) findViewById(R.id.contenedor);
		cuadro = new CuadroRecorte(this);
		aceptar = findViewById(R.id.aceptar);

	}

	public void funcionalidad()	{
		funcionalidadCuadroRecorte();


		aceptar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new Thread(new Runnable()
				{
					public void run()	{
						try	{
							//la imagen real es img. el padre (contenedor) plantea una serie de huecos que requieren un margen en la imagen recortada
							float scale_horizontal_cuadro = (cuadro.getX()-hueco_derecha)/(float) (contenedor.getWidth()-2*hueco_derecha);
							float scale_vertical_cuadro = (cuadro.getY()-hueco_arriba)/(float) (contenedor.getHeight()-2*hueco_arriba);
							float scale_w = (float) (cuadro.getWidth())/(float) (contenedor.getWidth()-2*hueco_derecha);
							float scale_h = (float) (cuadro.getHeight())/(float) (contenedor.getHeight()-2*hueco_arriba);

							int cuadro_x = (int) (bmpOriginal.getWidth()*scale_horizontal_cuadro);
							int cuadro_y = (int) (bmpOriginal.getHeight()*scale_vertical_cuadro);
							int cuadro_w = (int) (bmpOriginal.getWidth()*scale_w);
							int cuadro_h = (int) (bmpOriginal.getHeight()*scale_h);

							// Throws if the mapped rectangle leaves the bitmap or has zero size;
							// the catch turns that into a toast and the user stays on this screen.
							recortada = Bitmap.createBitmap(bmpOriginal, cuadro_x, cuadro_y, cuadro_w, cuadro_h);
							// Stretches the crop to the container size without filtering; because
							// the box keeps the container ratio, the stretch is close to uniform.
							recortada = Bitmap.createScaledBitmap(recortada, contenedor.getWidth(), contenedor.getHeight(), false);
							
							// This code runs on a worker thread, so the activity change and the
							// toast are posted to the UI thread.
							runOnUiThread(new Runnable()
							{
								public void run() {
									lanzarPaso3();
								}
							});
						}
						catch(Exception e)	{
							runOnUiThread(new Runnable()
							{
								public void run() {
									Toast.makeText(Paso2_Recortar.this, R.string.rejilla, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
	}

	public void lanzarPaso3()
	{
		Intent i = new Intent(this, Paso3_Borrar.class);
		startActivity(i);
		finish();
	}

	public void funcionalidadCuadroRecorte() {
		contenedor.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {



				// getAction is compared as a whole, so secondary-pointer down and up events match
				// no branch and fall through to return true.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					xini = event.getX();
					yini  = event.getY();
					cuadro_x_ini = cuadro.getX();
					cuadro_y_ini = cuadro.getY();
					cuadro_width_ini = cuadro.getWidth();
					return true;
				}

				else if (event.getAction()==MotionEvent.ACTION_MOVE) {

					if (event.getPointerCount()==1 && !movimiento_bloqueado) {
						float x=event.getX();
						float y=event.getY();

						x = x - xini + cuadro_x_ini;
						y = y - yini + cuadro_y_ini;

						//control de que no salga del lienzo (left, top, right, bottom)
						x = Math.max(x, hueco_derecha+1);
						y = Math.max(y, hueco_arriba+1);
						x = Math.min(x, contenedor.getWidth()-hueco_derecha-cuadro.getWidth()-1);
						y = Math.min(y, contenedor.getHeight()-hueco_arriba-cuadro.getHeight()-1);

						//aplicar a cuadro recorte
						cuadro.setX(x);
						cuadro.setY(y);
					}

					if (event.getPointerCount()==2) {
						if (!movimiento_bloqueado) {
							movimiento_bloqueado=true;
							// The first two-finger move only records the finger distance; later
							// moves resize against it.
							separacion_ini = Math.sqrt(  Math.pow(event.getX(0)-event.getX(1), 2) + Math.pow(event.getY(0)-event.getY(1), 2)  );
						}
						else {
							double nueva_separacion =  Math.sqrt(  Math.pow(event.getX(0)-event.getX(1), 2) + Math.pow(event.getY(0)-event.getY(1), 2)  );
							// The width changes by the change in finger distance, starting from
							// the width at ACTION_DOWN. Example: width 400 with the distance going
							// from 300 to 380 gives 480. It is floored at a tenth of main's width
							// and applied only if both the width and width/proporcion fit in the
							// image area.
							double nuevo_width = cuadro_width_ini+nueva_separacion-separacion_ini;
							nuevo_width = Math.max(nuevo_width, main.getWidth()/10);
							//cambiar width y height del cuadro, manteniendo proporcion
							
							if (nuevo_width < contenedor.getWidth()-hueco_derecha*2 && nuevo_width/proporcion < contenedor.getHeight()-hueco_arriba*2)
							{
								cuadro.setLayoutParams(new FrameLayout.LayoutParams((int)nuevo_width, (int)(nuevo_width/proporcion)));
							}
	
						}

						//control de que no salga del lienzo (left, top, right, bottom)
						if (cuadro.getWidth()+cuadro.getX()>contenedor.getWidth()-hueco_derecha) {
							cuadro.setX(contenedor.getWidth()-hueco_derecha-cuadro.getWidth());
						}
						if (cuadro.getHeight()+cuadro.getY()>contenedor.getHeight()-hueco_arriba) {
							cuadro.setY(contenedor.getHeight()-hueco_arriba-cuadro.getHeight());
						}
					}

					return true;
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					movimiento_bloqueado=false;
					return false;
				}
				return true;
			}
		});
	}

	public void funcionalidadUI() {
		main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				View main = findViewById(R.id.main);
				main.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// This height keeps bmpOriginal's ratio at main's width.
				Bitmap scaled = CargarImagen.getResizedBitmap(bmpOriginal, main.getWidth(), (int)((float)bmpOriginal.getHeight()/(float)bmpOriginal.getWidth()*main.getWidth()));
				img.setImageBitmap(scaled);

				//cuadro recorte
				//width, height
				cuadro.setLayoutParams(new FrameLayout.LayoutParams(contenedor.getWidth()/2, contenedor.getHeight()/2));
				//x, y
				cuadro.setX(contenedor.getWidth()/4);
				cuadro.setY(contenedor.getHeight()/4);
				contenedor.addView(cuadro);
				
				
				//ANALISIS DE COINCIDENCIA EN EL EJE Y
				
				//recojo la proporcion del contenedor
				
				proporcion = (float) contenedor.getWidth()/(float) contenedor.getHeight();
				float proporcion_bmpOrig = (float) scaled.getWidth()/(float) scaled.getHeight();
				
				hueco_derecha = 0;
				hueco_arriba = 0;
				
				// An image that is wider, relative to the container, fills the width and leaves
				// bands above and below; otherwise it fills the height and leaves bands at the
				// sides. Only one band is ever nonzero.
				if (proporcion_bmpOrig>proporcion) {	
					//objetivo: limitar eje Y
					
					float height_final = (float) contenedor.getWidth()/(float) bmpOriginal.getWidth() * bmpOriginal.getHeight();
					float diferencia = contenedor.getHeight()-height_final;
					hueco_arriba = (int) (diferencia/2f);
				}
				else {
					//objetivo: limitar eje X
				
					float width_final = (float) contenedor.getHeight()/(float) bmpOriginal.getHeight() * bmpOriginal.getWidth();
					float diferencia = contenedor.getWidth()-width_final;
					hueco_derecha = (int) (diferencia/2f);
				}
				
				
				// When a band is over a quarter of the container, the box is shrunk to 80% of the
				// image's height (or width, below) at the container ratio and offset from the band
				// by a tenth of its own size. Example: a 1080x1600 container and a 2000x1000
				// bitmap give height_final 540, hueco_arriba 530, and a 291x432 box at y 573.
				if (hueco_arriba>contenedor.getHeight()/4) {
					
					int nuevo_height = (int) ((contenedor.getHeight()-hueco_arriba*2)*0.8f);									
					float proporcion_calculada = (float) contenedor.getWidth()/(float) contenedor.getHeight();
					cuadro.setLayoutParams(new FrameLayout.LayoutParams((int)(nuevo_height*proporcion_calculada), nuevo_height));	
					cuadro.setY((int) (hueco_arriba+nuevo_height*0.1f));
					cuadro.invalidate();
				}
				if (hueco_derecha>contenedor.getWidth()/4) {
					
					int nuevo_width = (int) ((contenedor.getWidth()-hueco_derecha*2)*0.8f);									
					float proporcion_calculada = (float) contenedor.getWidth()/(float) contenedor.getHeight();
					cuadro.setLayoutParams(new FrameLayout.LayoutParams(nuevo_width, (int)((nuevo_width)/proporcion_calculada)));	
					cuadro.setX((int) (hueco_derecha+nuevo_width*0.1f));
					cuadro.invalidate();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.exit_question))
				.setMessage(getString(R.string.exit_question_long))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()	{
					@Override
					public void onClick(DialogInterface dialog, int which)	{
						// Only the Galeria_stickers and Mesa origins navigate; for any other
						// value, the yes button just closes the dialog.
						if (VariablesGlobales.desdeDondeCreoSticker.equals("Galeria_stickers")) {
							Intent intent = new Intent(Paso2_Recortar.this, Galeria_stickers.class);
							startActivity(intent);
							finish();
						}
						else if (VariablesGlobales.desdeDondeCreoSticker.equals("Mesa")) {
							Intent intent = new Intent(Paso2_Recortar.this, Mesa.class);
							startActivity(intent);
							finish();
						}
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
}
