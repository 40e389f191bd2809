/*
 * Sets up the start screen, builds the CommonAds that later screens read from the static field c,
 * and sends the user on. c is replaced each time a Splash is created, so later screens use the
 * newest instance.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ads.server.toptrendingapps.CommonAds;

/**
 * Start screen. It creates the ads module every other screen uses through Splash.c, and opens the
 * table or the sticker gallery.
 */
public class Splash extends Activity {

	public static CommonAds c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		// Must run before either button can open a screen that shows ads, since those read
		// Splash.c.
		c = new CommonAds(this);

		findViewById(R.id.abrir_mesa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrir(Mesa.class);
			}
		});
		findViewById(R.id.abrir_galeria).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrir(Galeria_stickers.class);
			}
		});
	}

	// Mesa and Galeria_stickers come back here by starting a new Splash, so this one finishes.
	void abrir(Class<? extends Activity> pantalla) {
		startActivity(new Intent(this, pantalla));
		finish();
	}
}
