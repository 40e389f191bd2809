/*
 * Keeps a list of Layer pictures drawn first to last and one selected layer whose handles are
 * drawn at its corners. A touch first tests the selected layer's handles, then looks for the
 * topmost layer under the finger; accion records whether the following moves drag the layer or
 * scale and turn it, measured against the distance, angle and scale saved on the down event. The
 * handle bitmaps are decoded once from the resource ids the constructor gets.
 */
package com.torsario.cut.paste;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The table's surface: it draws the layers in order and lets the finger select, move, scale, turn
 * and remove them. The selected layer shows three handles: ok (top left) deselects it, cancel (top
 * right) removes it and ampliar (bottom right) scales and turns it about its centre.
 */
public class In_ViewPort extends View {

	private static final int NADA = 0, MOVER = 1, AMPLIAR = 2;

	ArrayList<Layer> layers = new ArrayList<Layer>();
	Layer seleccionada;
	Bitmap ok, cancel, ampliar;
	boolean bringLayersToFront = true;

	int accion = NADA;
	float xAnterior, yAnterior;
	float distanciaInicial, anguloInicial, escalaInicial, anguloLayerInicial;

	public In_ViewPort(Context context, int ok, int cancel, int ampliar) {
		super(context);
		this.ok = BitmapFactory.decodeResource(getResources(), ok);
		this.cancel = BitmapFactory.decodeResource(getResources(), cancel);
		this.ampliar = BitmapFactory.decodeResource(getResources(), ampliar);
	}

	/** Puts the bitmap centred on top of the other layers, selected. */
	public void addLayer(Context context, Bitmap bitmap) {
		// getWidth and getHeight are 0 until the view is laid out, so a layer added before then
		// lands at the top-left corner.
		seleccionada = new Layer(bitmap, getWidth() / 2f, getHeight() / 2f);
		layers.add(seleccionada);
		invalidate();
	}

	public void setBringLayersToFront(boolean bringLayersToFront) {
		this.bringLayersToFront = bringLayersToFront;
	}

	public void desseleccionar() {
		seleccionada = null;
		accion = NADA;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Layer layer : layers) {
			layer.draw(canvas);
		}
		if (seleccionada != null) {
			float[] e = seleccionada.esquinas();
			// The handles sit on the layer's own corners and turn with it: e[0..1] top left,
			// e[2..3] top right, e[4..5] bottom right.
			dibujarAsa(canvas, ok, e[0], e[1]);
			dibujarAsa(canvas, cancel, e[2], e[3]);
			dibujarAsa(canvas, ampliar, e[4], e[5]);
		}
	}

	private void dibujarAsa(Canvas canvas, Bitmap asa, float x, float y) {
		canvas.drawBitmap(asa, x - asa.getWidth() / 2f, y - asa.getHeight() / 2f, null);
	}

	private boolean enAsa(Bitmap asa, float ax, float ay, float x, float y) {
		return Math.hypot(x - ax, y - ay) <= asa.getWidth() / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Handles are tested before the layers, so a handle lying over another picture
				// still wins the touch.
				if (seleccionada != null) {
					float[] e = seleccionada.esquinas();
					if (enAsa(ok, e[0], e[1], x, y)) {
						desseleccionar();
						return true;
					}
					if (enAsa(cancel, e[2], e[3], x, y)) {
						layers.remove(seleccionada);
						desseleccionar();
						return true;
					}
					if (enAsa(ampliar, e[4], e[5], x, y)) {
						accion = AMPLIAR;
						// The finger's distance and angle from the layer centre are kept with the
						// layer's scale and angle, so each move sets scale and angle outright
						// instead of adding up small changes.
						distanciaInicial = (float) Math.hypot(x - seleccionada.x, y - seleccionada.y);
						anguloInicial = angulo(x, y);
						escalaInicial = seleccionada.escala;
						anguloLayerInicial = seleccionada.angulo;
						return true;
					}
				}
				Layer tocada = null;
				// Walks from the end of the list, the layer drawn last and so on top, to pick what
				// the finger sees.
				for (int i = layers.size() - 1; i >= 0 && tocada == null; i--) {
					if (layers.get(i).contiene(x, y)) tocada = layers.get(i);
				}
				if (tocada == null) {
					desseleccionar();
					return true;
				}
				seleccionada = tocada;
				if (bringLayersToFront) {
					// Moving the layer to the end draws it above the others and makes it the first
					// found by later touches.
					layers.remove(tocada);
					layers.add(tocada);
				}
				accion = MOVER;
				xAnterior = x;
				yAnterior = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (accion == MOVER) {
					seleccionada.x += x - xAnterior;
					seleccionada.y += y - yAnterior;
					xAnterior = x;
					yAnterior = y;
				} else if (accion == AMPLIAR) {
					// E.g. a finger first 100 px from the centre at scale 1, now 150 px away,
					// gives scale 1.5; turning it 30 degrees about the centre adds 30 to the
					// angle.
					seleccionada.escala = escalaInicial * (float) Math.hypot(x - seleccionada.x, y - seleccionada.y) / distanciaInicial;
					seleccionada.angulo = anguloLayerInicial + angulo(x, y) - anguloInicial;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				accion = NADA;
				return true;
		}
		return true;
	}

	/** The angle in degrees of the point about the selected layer's centre. */
	private float angulo(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - seleccionada.y, x - seleccionada.x));
	}
}
