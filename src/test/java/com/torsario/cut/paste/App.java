/*
 * Test helpers that play the user and the system in Robolectric's simulated Android: they start
 * activities from intents, click views and dialog buttons, send touch gestures, and write photo
 * and sticker files to disk. Almost every action ends with idle(), which runs the main looper's
 * queued work so that posted callbacks, dialogs and layout have happened before the test asserts.
 * siguiente() takes the next intent from the application's queue of started screens, and abrir()
 * turns it into a live activity, so tests chain screens as click, siguiente, abrir. elegirFoto
 * uses these to play a picker round trip, and esperar polls for background work while still
 * draining the main thread.
 */
package com.torsario.cut.paste;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Plays the user's and Android's part in the screens' tests. */
public final class App {

    /**
     * Runs every task now queued on the main looper, so posted callbacks, dialogs and layout
     * passes have run before the caller asserts.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the intent names, as Android would, and lets it lay out. */
    public static <T extends Activity> T abrir(Intent intent) {
        // T is unchecked, so a caller that assigns the result to the wrong activity class gets a
        // ClassCastException at that assignment.
        return App.<T>iniciar(intent).get();
    }

    /**
     * Loads the class named by the intent's component and runs setup() on it. The controller is
     * returned so tests can later pause and resume the screen. The intent must be explicit,
     * because getComponent() is null otherwise and the call throws. A missing class becomes an
     * AssertionError, so the test fails instead of having to handle a checked exception.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> iniciar(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> a = Robolectric.buildActivity(c, intent).setup();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Splash started from the launcher, with the consent dialog answered if it asks. */
    public static Splash splash() {
        Splash s = abrir(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // dialogo() is the latest alert dialog of any kind, so it is dismissed through its
        // negative button only while it is still showing.
        if (dialogo() != null && dialogo().isShowing()) pulsar(AlertDialog.BUTTON_NEGATIVE);
        return s;
    }

    /** The next screen started, skipping interstitials. */
    public static Intent siguiente() {
        // Pops started intents in order until one is not an interstitial; an empty queue fails the
        // test. An intent with no component, such as a chooser, is returned at once, because the
        // class-name check needs a component.
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i == null) fail("no screen was started");
        } while (i.getComponent() != null && i.getComponent().getClassName().endsWith("InInterstitial"));
        return i;
    }

    public static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so such a view fails the
        // test. The idle that follows lets the click's effects run.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    public static AlertDialog dialogo() {
        // Returns null if no dialog has been shown yet. The dialog returned may be an older one
        // that is already dismissed.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void pulsar(int boton) {
        // boton is a constant such as AlertDialog.BUTTON_POSITIVE. This throws if no dialog has
        // ever been shown.
        dialogo().getButton(boton).performClick();
        idle();
    }

    public static void tocar(View v, int accion, float x, float y) {
        // Builds a single-pointer event at the current uptime with no meta state and dispatches it
        // straight to the view, not through the window. No idle follows, so callers idle
        // themselves when they need to.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, accion, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sends a down, ten evenly spaced moves and an up. For a drag from (0,10) to (100,10) the
     * moves land at x = 10, 20, ..., 100, so the last move already reaches the end point before
     * the up.
     */
    public static void arrastrar(View v, float x0, float y0, float x1, float y1) {
        tocar(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            tocar(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        tocar(v, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** A photo in the shared Pictures folder, one colour with a black left half. */
    public static File foto(String nombre, int w, int h) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs covers the case where the Pictures folder does not exist yet.
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap is painted red, and then the clip limits drawColor to x < w/2. For an
        // 800 x 400 photo, the left 400 columns end up black.
        b.eraseColor(Color.RED);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(Color.BLACK);
        File f = new File(dir, nombre);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 shifts colours slightly, which is why color() compares within a
            // margin.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** A sticker file as Paso3_Borrar writes it. */
    public static File sticker(String nombre, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The app-private MyStickers directory, the same folder StickerTest.carpeta() lists. Any
        // name is accepted, so a name such as notas.txt still gets PNG data.
        File f = new File(RuntimeEnvironment.getApplication().getDir("MyStickers", 0), nombre);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks the newest photo in the picker the screen opened, and hands the result back. */
    public static void elegirFoto(Activity pantalla) {
        // The intent the screen started is reused both to open the picker and to match the result
        // delivered back. The click assumes a fixed tree: the content's root is the scroll view,
        // its first child is a row, and that row's first child is the photo.
        Intent pedida = siguiente();
        Activity picker = abrir(pedida);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) scroll.getChildAt(0)).getChildAt(0).performClick());
        // The picker's result code and intent are delivered to the waiting screen as the answer to
        // that same request.
        shadowOf(pantalla).receiveResult(pedida, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Whether the pixel is that colour, give or take JPEG's losses. */
    public static boolean color(int esperado, int pixel) {
        // Each RGB channel must be within 39 of the expected value, and the pixel must be fully
        // opaque. Expected red (255,0,0) therefore matches (230,20,10), but not a transparent
        // pixel of any colour.
        return Math.abs(Color.red(esperado) - Color.red(pixel)) < 40 && Math.abs(Color.green(esperado) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(esperado) - Color.blue(pixel)) < 40 && Color.alpha(pixel) == 255;
    }

    /** Waits for work on a plain thread, running what it posts to the main thread. */
    public static void esperar(BooleanSupplier hecho) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which is about ten seconds. The main looper is idled
        // after each sleep, so work that a background thread posts back can finish. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !hecho.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(hecho.getAsBoolean());
    }
}
