/*
 * A touch view for freehand drawing over a centred overlay bitmap, with pan and pinch-zoom.
 * Strokes are built as a live path, then drawn into the offscreen bitmap mBitmap through mCanvas,
 * so onSizeChanged must run before any stroke is committed. The moviendoCanvas flag decides
 * whether touches pan the view or draw. The pan offset mmX/mmY is shared by the gesture listeners,
 * onTouchEvent and onDraw, and onDraw keeps it within the visible-region bounds it recomputes on
 * every frame. Each committed stroke is also kept with a matching paint so pasarABlanco can redraw
 * it later.
 */
package com.torsario.cut.paste;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DrawingView extends View implements OnTouchListener {

	/**
	 * mBitmap holds committed strokes, trazo is the source image for the overlay, and svgBitmap is
	 * the overlay as it is drawn.
	 */
	Bitmap mBitmap, trazo, svgBitmap;
	Canvas mCanvas;
	Path mPath, pathCopia;
	Paint mPaint;
	public int colorante;
	Paint mBitmapPaint;
	/**
	 * When true, touches pan the view; when false, they draw. Starts in pan mode.
	 */
	boolean moviendoCanvas = true;
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;
	Matrix matrix = new Matrix();
	/**
	 * Parallel lists: the paint at index i in colores belongs to the stroke at index i in trazos.
	 */
	ArrayList<Path> trazos = new ArrayList<Path>();
	ArrayList<Paint> colores = new ArrayList<Paint>();
	/**
	 * offsetX/offsetY are the left/top clip bounds of the zoomed canvas, set in onDraw and used as
	 * pan limits.
	 */
	float zoomFactor = 1, offsetX, offsetY;
	ScaleGestureDetector sgd;
	MoveGestureDetector mgd;
	ScaleGestureDetector scd;
	Bitmap mBitmapAux = null;
	boolean escalado = false;
	/**
	 * mmX/mmY is the pan offset at which the drawing and the overlay are drawn; mmXold/mmYold is
	 * where the current pan drag began.
	 */
	private float mmX, mmY, mmXold, mmYold;
	Drawable mSVG;
	boolean gomaON = false;
	public int tamanyo = 20;
	Picture pic;
	public int svg;

	MoveGestureDetector.SimpleOnMoveGestureListener mgl = new MoveGestureDetector.SimpleOnMoveGestureListener() {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			float x = mmX + d.x / zoomFactor;
			float y = mmY + d.y / zoomFactor;

			// The move is applied only if both new coordinates stay within the limits; otherwise
			// the whole step is dropped. Example: zoom 2, offsetX 250, mmX 240, delta x 40 gives x
			// = 260 > 250, so it is rejected.
			if (offsetX >= x && x >= -offsetX) {
				if (offsetY >= y && y >= -offsetY) {
					mmX = x;
					Log.i("x, y", " yy: " + y + "delta x , delta y : " + d.x
							+ ", " + d.y);
					mmY = y;
					invalidate();
				}
			}
			return true;
		}
	};
	ScaleGestureDetector.SimpleOnScaleGestureListener sgl = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();
			Log.i("zoom facto detectado", "zoom factor: " + mScaleFactor);
			// Zoom builds up across scale events but cannot go below 1.
			zoomFactor *= mScaleFactor;
			zoomFactor = Math.max(1, zoomFactor);
			matrix.postScale(zoomFactor, zoomFactor);
			invalidate();
			return true;
		}
	};

	/**
	 * Uses the given bitmap as the overlay source; unlike the other constructors, it does not
	 * restore a saved drawing.
	 */
	public DrawingView(Context context, Bitmap trazo2) {
		super(context);
		this.setOnTouchListener(this);
		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setColor(colorante);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(tamanyo);

		trazo = trazo2;

		mPath = new Path();
		pathCopia = new Path();
		mBitmapPaint = new Paint();
		mBitmapPaint.setColor(Color.RED);

		sgd = new ScaleGestureDetector(context, sgl);
		mgd = new MoveGestureDetector(context, mgl);
		scd = new ScaleGestureDetector(context, sgl);

		mSVG = new BitmapDrawable(this.getResources(), trazo);
	}

	public DrawingView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.setOnTouchListener(this);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(colorante);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(tamanyo);

		mPath = new Path();
		pathCopia = new Path();
		mBitmapPaint = new Paint();
		mBitmapPaint.setColor(Color.RED);

		sgd = new ScaleGestureDetector(c, sgl);
		mgd = new MoveGestureDetector(c, mgl);
		scd = new ScaleGestureDetector(c, sgl);

		mSVG = new BitmapDrawable(this.getResources(), trazo);

		// If prefs "vault2" marks this svg number as painted, the saved image is loaded from the
		// app-private "data" directory, and onSizeChanged later scales it into mBitmap.
		SharedPreferences prefs = c.getSharedPreferences("vault2",
				Context.MODE_PRIVATE);
		boolean trazopintado = prefs.getBoolean("svg" + svg, false);

		if (trazopintado) {
			ContextWrapper cw = new ContextWrapper(c);
			File directory = cw.getDir("data", Context.MODE_PRIVATE);
			File mypath = new File(directory, "bitmap" + svg);
			mBitmapAux = loadImageFromStorage(mypath.getPath());
		}

	}

	public DrawingView(Context c, AttributeSet attrs, int defStyle) {

		super(c);

		this.setOnTouchListener(this);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(colorante);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(tamanyo);

		mPath = new Path();
		pathCopia = new Path();
		mBitmapPaint = new Paint();
		mBitmapPaint.setColor(Color.RED);

		sgd = new ScaleGestureDetector(c, sgl);
		mgd = new MoveGestureDetector(c, mgl);
		scd = new ScaleGestureDetector(c, sgl);

		mSVG = new BitmapDrawable(this.getResources(), trazo);

		SharedPreferences prefs = c.getSharedPreferences("vault2",
				Context.MODE_PRIVATE);
		boolean trazopintado = prefs.getBoolean("svg" + svg, false);

		if (trazopintado) {
			ContextWrapper cw = new ContextWrapper(c);
			File directory = cw.getDir("data", Context.MODE_PRIVATE);
			File mypath = new File(directory, "bitmap" + svg);
			mBitmapAux = loadImageFromStorage(mypath.getPath());
		}
	}

	public float getmmX() {
		return mmX;
	}

	public float getmmY() {
		return mmY;
	}

	public void setmmX(float mmX1) {
		mmX = mmX1;
	}

	public void setmmY(float mmY1) {
		mmY = mmY1;
	}

	/**
	 * When true, the overlay is drawn above the strokes; when false, below them.
	 */
	boolean modo;

	public void setModo(boolean a) {
		modo = a;
	}

	/**
	 * Rotates the overlay 90 degrees into a new bitmap; its width and height swap, and onDraw
	 * centres it using the new size.
	 */
	public void girar() {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		svgBitmap = Bitmap.createBitmap(svgBitmap, 0, 0, svgBitmap.getWidth(),
				svgBitmap.getHeight(), matrix, true);
		invalidate();
	}

	/**
	 * Changes only the paint; the tamanyo field is not updated.
	 */
	public void setTamanyo(int mTamanyo) {
		mPaint.setStrokeWidth(mTamanyo);
	}

	/**
	 * Redraws every recorded stroke into the offscreen bitmap with its recorded paint: white, or
	 * CLEAR for eraser strokes.
	 */
	public void pasarABlanco() {
		for (int i = 0; i < trazos.size(); i++) {
			mCanvas.drawPath(trazos.get(i), colores.get(i));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// In landscape the overlay is asked for h by h, in portrait w by w; only the landscape
		// result is copied into a mutable bitmap.
		if (w > h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			svgBitmap = this.drawableToBitmap(mSVG, h, h);
			svgBitmap = svgBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (mBitmapAux != null) {
				// A saved drawing is stretched to exactly the view size and copied as mutable,
				// because a Canvas can only draw into a mutable bitmap.
				mBitmap = Bitmap.createScaledBitmap(mBitmapAux, w, h, false);
				mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		} else {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			svgBitmap = this.drawableToBitmap(mSVG, w, w);
			if (mBitmapAux != null) {
				mBitmap = Bitmap.createScaledBitmap(mBitmapAux, w, h, false);
				mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		}

		// Every later stroke commit goes through this canvas, so strokes land in whichever mBitmap
		// was created last.
		mCanvas = new Canvas(mBitmap);

	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Zooming about the view centre keeps the centre fixed. Example: width 1000 at zoom 2
		// shows canvas x from 250 to 750.
		canvas.scale(zoomFactor, zoomFactor, super.getWidth() / 2,
				super.getHeight() / 2);

		Log.i("zoom facto canvas", "zoom factor: " + zoomFactor);

		// After the scale, the clip's left/top is the visible region's origin, e.g. 250 in the
		// example above, and 0 at zoom 1, which pins the pan to 0.
		offsetX = canvas.getClipBounds().left;
		offsetY = canvas.getClipBounds().top;
		mmX = Math.min(mmX, offsetX);
		mmX = Math.max(mmX, -offsetX);
		mmY = Math.min(mmY, offsetY);
		mmY = Math.max(mmY, -offsetY);

		if (modo) {
			canvas.drawBitmap(mBitmap, mmX, mmY, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
			// The overlay is centred and then shifted by the pan. Example: canvas 1080x1920 with a
			// 1080x1080 overlay draws it at (mmX, mmY + 420).
			canvas.drawBitmap(svgBitmap, mmX + (canvas.getWidth() - svgBitmap.getWidth())
                    / 2, mmY + (canvas.getHeight() - svgBitmap.getHeight()) / 2, null);
		} else {
			canvas.drawBitmap(svgBitmap, mmX + (canvas.getWidth() - svgBitmap.getWidth())
                / 2, mmY + (canvas.getHeight() - svgBitmap.getHeight()) / 2, null);
			canvas.drawBitmap(mBitmap, mmX, mmY, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}

        Log.d("", "aaa: bitmaaa: "+svgBitmap.getWidth()+"x"+svgBitmap.getHeight());
        Log.d("", "aaa: canvas: "+canvas.getWidth()+"x"+canvas.getHeight());
        Log.d("", "aaa: mm: "+mmX+"x"+mmY);
        Log.d("","aaa: canvas.drawBitmap(bitaaa,"+(mmX + (canvas.getWidth() - svgBitmap.getWidth())
                / 2)+","+(mmY + (canvas.getHeight() - svgBitmap
                .getHeight()) / 2)+", null);");
        Log.d("","aaa:  canvas.drawBitmap(mBitmap, "+mmX+","+mmY+", mBitmapPaint);");
        Log.d("","aaa:  -----------------------");

	}

	public void reescalar() {
		zoomFactor = 1;
		invalidate();
	}

	/**
	 * If the drawable already wraps a bitmap, that bitmap is returned as it is and w/h are
	 * ignored. A drawable with no intrinsic size gets a 1x1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}
		if (drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap
					.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Fresh path objects are created for each stroke, so the path stored in trazos by the previous
	 * touch_up is not changed.
	 */
	private void touch_start(float x, float y) {
		mPath = new Path();
		pathCopia = new Path();
		// colorante is read again at each stroke start, so setting the public field affects the
		// next stroke.
		mPaint.setColor(colorante);
		mPath.moveTo(x, y);
		pathCopia.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * A tiled shader from the resource replaces the plain colour for later strokes.
	 */
	public void pintarTextura() {
		Bitmap texture = BitmapFactory.decodeResource(getResources(),
				R.drawable.fondo_transparente);
		BitmapShader miTextura = new BitmapShader(texture, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		mPaint.setShader(miTextura);
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/**
	 * Movements under 4 pixels on both axes are ignored. Otherwise a quadratic curve is drawn to
	 * the midpoint, with the previous point as the control point, which smooths the line.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			pathCopia.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	/**
	 * Clears only the bitmap; the recorded strokes stay in trazos and colores.
	 */
	public void borrarTodo() {

		mBitmap.eraseColor(Color.TRANSPARENT);
		mBitmapPaint.clearShadowLayer();

		invalidate();
	}

	/**
	 * Toggles the eraser. CLEAR mode makes strokes wipe pixels of mBitmap to transparent; turning
	 * it off leaves alpha at 255.
	 */
	public void goma() {
		if (!gomaON) {
			mPaint.setAlpha(255);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			gomaON = true;
		} else {
			gomaON = false;
			mPaint.setXfermode(null);
		}

	}

	private void moverCanvas(float x, float y) {

	}

	/**
	 * Pan offset saved when a pan drag starts; the drag moves the view relative to it.
	 */
	private float mmXbit = 0, mmYbit = 0;

	/**
	 * Ends the stroke at the last accepted point, then shifts it by the negative pan so it lands
	 * in mBitmap coordinates, since mBitmap is drawn at (mmX, mmY).
	 */
	private void touch_up() {
		mPath.lineTo(mX, mY);
		pathCopia.lineTo(mX, mY);

		mPath.offset(-mmX, -mmY);
		pathCopia.offset(-mmX, -mmY);
		Log.i("offset", "offmmXbit: " + mmXbit + ". mmYbit: " + mmYbit
				+ ", offset x e y: " + offsetX + ", " + offsetY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(mPaint.getStrokeWidth());

		// The recorded paint copies the stroke width and eraser state, but uses white instead of
		// the current colour or shader.
		if (gomaON) {
			p.setAlpha(255);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		} else {
			p.setColor(Color.WHITE);
		}

		// The live path is reset after recording so onDraw stops showing it; the copy in trazos
		// keeps the shape.
		colores.add(p);
		trazos.add(pathCopia);
		mPath.reset();
	}

	/**
	 * Returns null if the file cannot be opened or read; the stream is closed by
	 * try-with-resources.
	 */
	private Bitmap loadImageFromStorage(String path) {
		Bitmap b = null;
		try {

			File f = new File(path);
			try (FileInputStream in = new FileInputStream(f)) {
				b = BitmapFactory.decodeStream(in);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Converts screen to canvas coordinates for the centre zoom. Example: width 1000, zoom 2,
		// offsetX 250, touch at 500 gives 500 / 2 + 250 = 500.
		float x = 0, y = 0;
		if (!moviendoCanvas) {
			x = event.getX() / zoomFactor + offsetX;
			y = event.getY() / zoomFactor + offsetY;
		} else {
			x = event.getX() / zoomFactor + offsetX;
			y = event.getY() / zoomFactor + offsetY;
		}
		Log.i("Pinchando", "Pinchado en :" + event.getX() + ", " + event.getY()
				+ ". Partido Zoom: " + event.getX() / zoomFactor + ", "
				+ event.getY() / zoomFactor + ", moviendoCanvas: "
				+ moviendoCanvas);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (!moviendoCanvas) {
				touch_start(x, y);
			} else {
				mmXold = x;
				mmYold = y;
				mmXbit = mmX;
				mmYbit = mmY;
			}

			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moviendoCanvas) {
				touch_move(x, y);
			} else {

				// The new pan is the drag distance added to the pan saved at ACTION_DOWN, then
				// clamped to plus or minus offsetX/offsetY as in onDraw.
				mmX = x - mmXold + mmXbit;
				mmY = y - mmYold + mmYbit;
				Log.i("coordenadas", "x: " + mmX + ", y: " + mmY
						+ ", this.getW: " + this.getWidth() + ", this.getH: "
						+ this.getHeight() + ", bitmapW: " + mBitmap.getWidth()
						+ ", bitampH: " + mBitmap.getHeight() + ", offsetX: "
						+ offsetX + ", offsetY: " + offsetY);

				mmX = Math.min(mmX, offsetX);
				mmX = Math.max(mmX, -offsetX);
				mmY = Math.min(mmY, offsetY);
				mmY = Math.max(mmY, -offsetY);
			}

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!moviendoCanvas) {
				touch_up();
			} else {
				mmXbit = mmX;
				mmYbit = mmY;
			}

			invalidate();
			return false;
		}
		return true;
	}

	/**
	 * Sets the zoom directly, without the minimum of 1 applied in onScale, and drops any stroke in
	 * progress.
	 */
	public void setEscala(float mEscala) {
		zoomFactor = mEscala;
		escalado = true;
		invalidate();
		mPath.reset();
	}

	public void mover() {
		if (moviendoCanvas) {
			moviendoCanvas = false;
		} else {
			moviendoCanvas = true;
		}
	}

	/**
	 * In pan mode, events go to the move and scale detectors and the listener returns true, which
	 * consumes them so onTouchEvent is not called. In draw mode it returns false, so onTouchEvent
	 * handles the stroke.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean retval = true;

		if (moviendoCanvas) {
			mgd.onTouchEvent(event);
			scd.onTouchEvent(event);
		} else {
			retval = false;
		}
		return retval;
	}
}
