/*
 * Draws a crop frame as two concentric 3-pixel strokes, black then white, so it stays visible on
 * light and dark pictures.
 */
package com.torsario.cut.paste;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop box: a white outline inside a black one, so it shows over any photo.
 */
public class CuadroRecorte extends View {

	private final Paint paint = new Paint();

	public CuadroRecorte(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.BLACK);
		// A stroke is centred on its path, so an inset of 1.5 keeps the 3-pixel black line inside
		// the view; the white one sits just inside it at 4.5.
		canvas.drawRect(1.5f, 1.5f, getWidth() - 1.5f, getHeight() - 1.5f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawRect(4.5f, 4.5f, getWidth() - 4.5f, getHeight() - 4.5f, paint);
	}
}
