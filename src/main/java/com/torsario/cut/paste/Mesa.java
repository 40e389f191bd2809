/*
 * Runs the photo-collage table: it shows a photo as the base layer, lets the user add saved
 * stickers as further layers, save or share the result, reset the table, or pick a new photo. The
 * table photo path arrives in the launching intent, where "UriFondoMesa" takes precedence over
 * "Uri". It is decoded only after the first layout pass, once the containers have real sizes. The
 * photo picker is reused under two request codes, 1234 to replace the base photo and 4321 to start
 * a new sticker. Both relaunch activities, Mesa itself or Paso1_Rotar, rather than editing the
 * current table in place.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lling.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Mesa extends Activity{

	FrameLayout contenedor;
	In_ViewPort viewport;

	CargarImagen imageLoader;
	LinearLayout bg_layout;
	ImageView camara,flecha,galeria, fondo;
	
	LinearLayout ll_stickers;
	ArrayList<String> stickerPaths;
	
	View add_sticker;
	View popup_stickers;
	View stickers;
	View guardar;
	View compartir;
	View papelera;
	
	LinearLayout gran_contenedor;
	/**
	 * Path handed on whenever the table is relaunched, so it can be rebuilt with the same photo;
	 * cleared when everything is deleted.
	 */
	String urlFondoActual;
	/**
	 * Path decoded into the viewport once the container is laid out; null leaves the table empty.
	 */
	String urlfoto;
	/**
	 * Read from the "MODE" extra; when true, the photo file is deleted after it has been decoded
	 * onto the table.
	 */
	boolean remove;
	Bitmap loadedBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mesa);

		remove = getIntent().getBooleanExtra("MODE", false);

		urlFondoActual = getIntent().getStringExtra("UriFondoMesa");
        // With no table path in the intent, the picked "Uri" becomes both the displayed photo and
        // the table path to carry forward, so the two fields always start equal.
        if(urlFondoActual==null) {
            urlfoto = getIntent().getStringExtra("Uri");
            urlFondoActual = urlfoto;
        }
        else urlfoto = urlFondoActual;

		inicializar();
		funcionalidadUI();
		funcionalidad();


	}
	
	
	public void inicializar() {
		// Global marker that onActivityResult checks to decide where to go after a cancelled image
		// load.
		VariablesGlobales.desdeDondeCreoSticker="Mesa";

		add_sticker = findViewById(R.id.add_sticker);
		 
		ll_stickers = (LinearLayout)findViewById(R.id.ll_stickers);
		 
		popup_stickers = findViewById(R.id.popup_stickers);
		
		stickers = findViewById(R.id.stickers);
		
		
		
		viewport = new In_ViewPort(this,R.drawable.ok,R.drawable.cancel,R.drawable.ampliar);

		contenedor = (FrameLayout)findViewById(R.id.contenedor);
		contenedor.addView(viewport);
		viewport.setBringLayersToFront(false);
		
		
		 guardar = findViewById(R.id.guardar);
		 compartir = findViewById(R.id.compartir);
		 papelera = findViewById(R.id.papelera);
		 fondo = (ImageView)findViewById(R.id.fondo);
		 gran_contenedor = (LinearLayout)findViewById(R.id.first);
	}
	
	public void funcionalidad() {

		// Asks for confirmation, then opens the picker for a single photo with the camera allowed;
		// request code 1234 routes the result to the table-replacement branch.
		fondo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Mesa.this)
						.setTitle(getString(R.string.cambiarFondo))
						.setMessage(getString(R.string.cambiarFondo_msg))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Splash.c.mostrarInterstitial("1");
								com.lling.photopicker.Application.setContext(Mesa.this);
								System.gc();
								Intent intent = new Intent(Mesa.this, PhotoPickerActivity.class);
								intent.putExtra("is_show_camera",true);
								intent.putExtra("select_mode",0);
								intent.putExtra("max_num", 1);
								startActivityForResult(intent, 1234);
							}
						})
						.setNegativeButton(android.R.string.no, null).show();
			}
		});
		
		// Same single-photo picker without confirmation; request code 4321 sends the chosen photo
		// on to the sticker-making flow.
		add_sticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				
				Splash.c.mostrarInterstitial("1");
				com.lling.photopicker.Application.setContext(Mesa.this);
				System.gc();
				Intent intent = new Intent(Mesa.this, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera",true);
				intent.putExtra("select_mode",0);
				intent.putExtra("max_num", 1);
				startActivityForResult(intent, 4321);
			}
		});
		
		// Toggles the sticker strip; the list is rebuilt from disk only when it is being shown.
		stickers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup_stickers.getVisibility()==View.GONE){
					popup_stickers.setVisibility(View.VISIBLE);
					actualizarListaStickers();
				}else {
					popup_stickers.setVisibility(View.GONE);
				}
			}
		});
		
		guardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardar();
			}
		});
		
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compartir();
			}
		});
		
		papelera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				borrarTodo();
			}
		});


          

	}
	
	
	public void funcionalidadUI() {
		//PARA COGER DIMENSIONES DE UN ELEMENTO INMEDIATAMENTE DESPUES DE PINTARSE (Si no das 0)
		final View activityRootView = findViewById(R.id.main);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override public void onGlobalLayout() {
						// Runs once, since the listener removes itself: shows the banner and opens
						// the sticker strip after the first layout.
						View mainView = findViewById(R.id.main);

						Splash.c.mostrarBanner((FrameLayout) findViewById(R.id.banner),"1");

						mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						popup_stickers.setVisibility(View.VISIBLE);
						actualizarListaStickers();
					}});

		contenedor.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override public void onGlobalLayout() {
						// Before layout the container reports width and height 0, which would make
						// resize return the full-size photo unchanged.
						contenedor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						if(urlfoto!=null){
							Bitmap b = BitmapFactory.decodeFile(urlfoto);
							// A photo that is gone or unreadable leaves the table without it.
							if(b==null) return;
							// A landscape photo is fitted, then turned upright with a 90°
							// rotation. For example, a 4000x3000 photo into a 1080x1600 box gives
							// an imageRatio of 1.333 and a newRatio of 0.675, so it scales to
							// 1080x810 and rotates to 810x1080.
							if(b.getWidth()>b.getHeight()){
								Matrix m=new Matrix();
								m.postRotate(90);
								Log.d("INFO_INFO","WIDTH: "+contenedor.getWidth()+" HEIGHT: "+contenedor.getHeight());
								b = resize(b, gran_contenedor.getWidth(), contenedor.getHeight());
								Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
								viewport.addLayer(Mesa.this, rotated);

							}else {
								b = resize(b, contenedor.getWidth(), gran_contenedor.getHeight());
								viewport.addLayer(Mesa.this, b);
							}

							Log.d("ASYNC_INFO", "Comrpobando PARA ELIMINAR");
							// Deletion comes only after the bitmap is already in memory, so the
							// table keeps the image even though its file is gone.
							if(remove){
								reloadData(new File(urlfoto));
							}
						}
					}});
	}

	public void reloadData(final File file) {
		AsyncTask<Void,Void,Void> aT = new AsyncTask<Void,Void,Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread; the media scan on the deleted path lets the device's
				// media index drop the file.
				Log.d("ASYNC_INFO","PREPARADO PARA ELIMINAR  "+file.getPath());
				file.delete();
				MediaScannerConnection.scanFile(Mesa.this,
						new String[]{file.getPath()}, null, null);
				Log.d("ASYNC_INFO", "TOPE ELIMINADO");
				return null;
			}
		};

		aT.execute();
	}

	public void borrarTodo() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.remove_question))
		.setMessage(getString(R.string.remove_question_long))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

		    // Two-step confirmation: a yes on the second dialog clears the table in place, while a
		    // no rebuilds the table from its current photo, dropping only the added layers.
		    public void onClick(DialogInterface dialog, int whichButton) {
				new AlertDialog.Builder(Mesa.this)
				.setTitle(getString(R.string.deleteAllq))
				.setMessage(getString(R.string.deleteAll))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int whichButton) {
						Splash.c.mostrarInterstitial("1");
						
				    	// A brand-new viewport replaces the old one, discarding every layer, and
				    	// the default background drawable is stored globally and applied to the
				    	// container.
				    	contenedor.removeView(viewport);
				    	viewport = new In_ViewPort(Mesa.this,R.drawable.ok,R.drawable.cancel,R.drawable.ampliar);
						contenedor.addView(viewport);
						VariablesGlobales.fondo_mesa = ContextCompat.getDrawable(Mesa.this, R.drawable.fondo);
						urlfoto = null;
						urlFondoActual=null;
						contenedor.setBackground(VariablesGlobales.fondo_mesa);
				    }})
				 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int whichButton) {
					    	
					    	//RECREAMOS LA MESA. LE PASAMOS LA URI DEL FONDO ACTUAL GUARDADA EN 'urlFondoActual'
				            Intent intent = new Intent(Mesa.this, Mesa.class);
				            intent.putExtra("UriFondoMesa", urlFondoActual);
							urlfoto = getIntent().getStringExtra("Uri");
				            startActivity(intent);
				            finish();
					    	
					    }})
				 .show();
		    }
		})
		 .setNegativeButton(R.string.no, null).show();
	}
	
	public void guardar() {
		// Clears the viewport selection before the container is handed to GuardarImagen; a fresh
		// random UUID string is passed on each call.
		viewport.desseleccionar();
		GuardarImagen.guardar(contenedor,UUID.randomUUID().toString(),R.layout.cargando,Mesa.this,new GuardadoCompletado(){
			public void guardadoCompletado(String path) {
				Splash.c.mostrarInterstitial("1");
			}});
	}
	
	public void compartir() {
		viewport.desseleccionar();
		GuardarImagen.compartir(contenedor,UUID.randomUUID().toString(),R.layout.cargando,Mesa.this,new GuardadoCompletado(){
			public void guardadoCompletado(String path) {
				Splash.c.mostrarInterstitial("1");
			}});
	}
	
	
	/**
	 * Rebuilds the sticker strip from the app-private "MyStickers" directory, keeping child 0 as
	 * the first entry.
	 */
	public void actualizarListaStickers() {
		//ELIMINAMOS LA LISTA DE STICKERS
		View crear = ll_stickers.getChildAt(0);
		// Child 1 is cached on the first call only, because removeAllViews detaches it and later
		// calls could no longer find it in the layout.
		if (flecha == null) flecha = (ImageView)ll_stickers.getChildAt(1);
		ll_stickers.removeAllViews();
		ll_stickers.addView(crear);
		//AÑADIMOS A LA LISTA LOS STICKERS QUE TENEMOS CREADOS EN MEMORIA
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("MyStickers", Context.MODE_PRIVATE);
		File[] children = directory.listFiles();
		// Sorting by name fixes the order, so each thumbnail's index matches its entry in
		// stickerPaths.
		Arrays.sort(children,new Comparator<File>(){
	              public int compare(File f1, File f2)
	              {
	                  return f1.getName().compareTo(f2.getName());
	              } });
		stickerPaths = new ArrayList<String>();

		for (int i=0; i<children.length; i++) {
			stickerPaths.add(children[i].getAbsolutePath());
		}
		int nFicheros = 0;
		for (int i=0;i<stickerPaths.size();i++){
			// Counts every file, not just matching ones, so the arrow shows only when the
			// directory is completely empty.
			nFicheros++;
			try {
				String nombre= stickerPaths.get(i);
			 	// Only files whose path contains "sticker_" get a thumbnail; a file that fails to
			 	// decode or scale is printed and skipped.
			 	if (nombre.contains("sticker_")) {
				 			ImageView vista_imagen_elemento = new ImageView(this);
				 			
				 			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.MATCH_PARENT
								);
				 			vista_imagen_elemento.setLayoutParams(params);
				 			BitmapFactory.Options options = new BitmapFactory.Options();
						    Bitmap img = BitmapFactory.decodeFile(stickerPaths.get(i),options);
						    // Thumbnails are 100 px wide with the same aspect ratio: a 300x450
						    // sticker becomes 100x150.
						    img = Bitmap.createScaledBitmap(img, 100, (int)(((float)img.getHeight()/img.getWidth())*100), false);
			        		vista_imagen_elemento.setImageBitmap(img);
			        		
			        		ll_stickers.addView(vista_imagen_elemento);
			        		
			        		vista_imagen_elemento.setOnClickListener(new OnStickerClickListener(i));
				 	}
			}
			catch (Exception e) {
				System.out.println(e);
			}
		}

		if(nFicheros==0){
			ll_stickers.addView(flecha);
			// The animated background is set and started after the arrow is laid out; the listener
			// removes itself so the animation starts only once.
			flecha.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					flecha.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					flecha.setBackgroundResource(R.drawable.no_stickers_ani);


					// Get the background, which has been compiled to an AnimationDrawable object.
					AnimationDrawable frameAnimation = (AnimationDrawable) flecha.getBackground();

					// Start the animation (looped playback by default).
					frameAnimation.start();

				}});
		}
		
	}
	/**
	 * Holds the index into stickerPaths captured when the strip was built; the list is only
	 * replaced by the next rebuild, which recreates these listeners too.
	 */
	class OnStickerClickListener implements View.OnClickListener {
		int indice;
		public OnStickerClickListener(int i) {
			indice = i;
		}

		@Override
		public void onClick(View v) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap sticker = BitmapFactory.decodeFile(stickerPaths.get(indice),options);
			// The full file is decoded again and added at one third of its size, so a 600x900
			// sticker becomes a 200x300 layer.
			sticker = Bitmap.createScaledBitmap(sticker,sticker.getWidth()/3,sticker.getHeight()/3,false);

			viewport.addLayer(Mesa.this,sticker);
		}
	}
	
	
	//Redimensiona un bitmap manteniendo sus proporciones sin extralimitarse de sus medidas
	private static Bitmap resize(Bitmap image, int width, int height) {
	    // Fits the image inside width by height without distorting it, by narrowing whichever side
	    // would overflow. For example, 1000x2000 into 1080x1600 gives imageRatio 0.5 < newRatio
	    // 0.675, so width becomes 800 and the result is 800x1600. A zero or negative size returns
	    // the input bitmap unchanged.
	    if ((height > 0) && (width > 0)) {
	        float imageRatio = ((float)image.getWidth())/((float)image.getHeight());
	        float newRatio = width/(float)height;

	        //Si la altura original es la que me limita, reescalo por ella
	        if (newRatio > imageRatio) {
	            width = (int)(height * imageRatio);
	        } else {
	        //Si la anchura original es la que me limita, reescalo por ella
	            height = (int)(width / imageRatio);
	        }

			Bitmap nueva = Bitmap.createScaledBitmap(image, width, height, true);
			nueva = Bitmap.createBitmap(nueva, 0, 0, nueva.getWidth(), nueva.getHeight());
	        return nueva;
	    } else {
	        return image;
	    }
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The picked photo goes to Paso1_Rotar together with the current table path, so the
            // table can be reassembled afterwards; this activity stays open.
            if (requestCode == 4321) {
             if (resultCode == Activity.RESULT_OK) {

				 List<String> paths = data.getStringArrayListExtra("picker_result");

				 String uri = paths.get(0);

				 Splash.c.mostrarInterstitial("1");
				 VariablesGlobales.desdeDondeCreoSticker = "Mesa";
				 Intent intent = new Intent(Mesa.this,Paso1_Rotar.class);
				 intent.putExtra("MODE",data.getBooleanExtra("MODE", false));
				 intent.putExtra("Uri",uri);

				 //EL URI DEL FONDO DE LA MESA PARA DESPUES VOLVER A MONTAR LA MESA
				 intent.putExtra("UriFondoMesa", urlFondoActual);
				 urlfoto = getIntent().getStringExtra("Uri");
				 startActivity(intent);
		    }
            }else  if (requestCode == 1234) {
				if (resultCode == Activity.RESULT_OK) {
					List<String> paths = data.getStringArrayListExtra("picker_result");

					String uri = paths.get(0);

					Splash.c.mostrarInterstitial("1");
					Intent intent = new Intent(Mesa.this, Mesa.class);
					intent.putExtra("MODE", data.getBooleanExtra("MODE", false));
					intent.putExtra("Uri", uri);
					startActivity(intent);
					finish();
				}
			} else {
		    	// Any other request code is passed to imageLoader, and the outcome is either a
		    	// cancelled load, a bitmap, or null.
		    	loadedBitmap = imageLoader.localOnActivityResultMaxTam(requestCode, resultCode, data,-1,0,this,100);
		        if(imageLoader.isCargaCancelada()){
		        	// A cancel returns to Splash or restarts Mesa, depending on the global marker,
		        	// and shows a no-photo message.
		        	if(VariablesGlobales.desdeDondeCreoSticker.equals("Mesa")){
		        		startActivity(new Intent(this, Splash.class));
		        		finish();
		        		
		        		Toast.makeText(this, R.string.nofoto, Toast.LENGTH_LONG).show();
		        	}
		        	else if(VariablesGlobales.desdeDondeCreoSticker.equals("cambioFondo")) {
		        		startActivity(new Intent(this, Mesa.class));
		        		finish();
		        		
		        		Toast.makeText(this, R.string.nofoto, Toast.LENGTH_LONG).show();
		        	}
		        }
		    	else if(loadedBitmap != null){
		    		Splash.c.mostrarInterstitial("1");
		    		
		    		if(bg_layout.getVisibility()==View.VISIBLE){
		    			bg_layout.setVisibility(View.GONE);
		    		}

		        }
		    	else {Toast.makeText(this, R.string.lowMemory, Toast.LENGTH_LONG).show();
					startActivity(new Intent(this,Splash.class));
					finish();
				}
			}
    }


	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.exit_question))
		.setMessage(getString(R.string.exit_question_long))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		    // Leaving clears the globally stored table background before returning to Splash.
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    	VariablesGlobales.fondo_mesa = null;
				Intent intent = new Intent(Mesa.this, Splash.class);
				startActivity(intent);
				finish();
		    }})
		 .setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The strip is reopened and rebuilt on every resume, so stickers written to disk while
		// another activity was in front show up.
		popup_stickers.setVisibility(View.VISIBLE);
		actualizarListaStickers();
	}


}
