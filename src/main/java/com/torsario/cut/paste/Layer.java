/*
 * Holds a picture with its placement on the view and builds the one matrix that both drawing and
 * hit testing use, so what is drawn and what answers a touch always agree. x and y are the centre,
 * which In_ViewPort changes directly while dragging.
 */
package com.torsario.cut.paste;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One picture on the table: its bitmap, its centre on the view, its scale and its angle in degrees.
 */
public class Layer {

	Bitmap bitmap;
	float x, y;
	float escala = 1, angulo = 0;
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public Layer(Bitmap bitmap, float x, float y) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
	}

	/** Maps the bitmap's own coordinates onto the view. */
	Matrix getMatrix() {
		Matrix m = new Matrix();
		// Order matters: the bitmap's centre goes to the origin first so scale and rotation act
		// about it, and only then is it moved to x, y.
		m.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		m.postScale(escala, escala);
		m.postRotate(angulo);
		m.postTranslate(x, y);
		return m;
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, getMatrix(), paint);
	}

	/** Whether the point of the view falls inside the turned and scaled picture. */
	public boolean contiene(float px, float py) {
		Matrix inversa = new Matrix();
		// The touch is mapped back into the bitmap's own pixels, where the inside test is a plain
		// rectangle check.
		getMatrix().invert(inversa);
		float[] p = {px, py};
		inversa.mapPoints(p);
		return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
	}

	/** The corners on the view: top left, top right, bottom right, bottom left, as x, y pairs. */
	public float[] esquinas() {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		float[] p = {0, 0, w, 0, w, h, 0, h};
		getMatrix().mapPoints(p);
		return p;
	}
}
