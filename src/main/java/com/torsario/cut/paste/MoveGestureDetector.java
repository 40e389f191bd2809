/*
 * Averages the fingers into a focus point on every event and, on a move, stores how far that focus
 * went since the last event before calling the listener. Every other event only resets the focus,
 * so a delta never spans a finger being added or lifted. The caller must feed it every touch event
 * in order; getFocusDelta is meant to be read inside onMove.
 */
package com.torsario.cut.paste;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus of the fingers on the screen, their mean point, and reports each move.
 */
public class MoveGestureDetector {

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnMoveGestureListener listener;
	private PointF focoAnterior;
	private final PointF delta = new PointF();

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int accion = event.getActionMasked();
		// A finger that goes up is left out of the focus, so the focus does not jump.
		int fuera = accion == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == fuera) continue;
			x += event.getX(i);
			y += event.getY(i);
			n++;
		}
		PointF foco = new PointF(x / n, y / n);
		if (accion == MotionEvent.ACTION_MOVE && focoAnterior != null) {
			delta.set(foco.x - focoAnterior.x, foco.y - focoAnterior.y);
			focoAnterior = foco;
			// The listener's answer becomes the return value; the default listener returns false.
			return listener.onMove(this);
		}
		// Down, up and a change in the number of fingers start from the new focus.
		focoAnterior = accion == MotionEvent.ACTION_UP || accion == MotionEvent.ACTION_CANCEL ? null : foco;
		return true;
	}

	/** How far the focus moved between the last two events. */
	public PointF getFocusDelta() {
		return delta;
	}
}
