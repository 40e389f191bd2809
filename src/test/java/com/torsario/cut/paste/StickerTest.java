/*
 * Robolectric tests of the three-step sticker maker (Paso1_Rotar, Paso2_Recortar, Paso3_Borrar),
 * started from the table or the gallery, and of the gallery grid. The steps hand their images on
 * through static fields (Paso1_Rotar.bmpRotated and Paso2_Recortar.recortada), so some tests set
 * those fields directly and open a later step on its own. hacerSticker runs the whole chain from
 * the picker's answer to the written file and checks each image along the way. The other tests
 * check where control returns, what the table or gallery shows afterwards, and each step's
 * refusals and failure messages. The static VariablesGlobales.desdeDondeCreoSticker decides where
 * back leads from the steps.
 */
package com.torsario.cut.paste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    static File carpeta() {
        // The app-private folder where stickers are written, and the one App.sticker writes into.
        return RuntimeEnvironment.getApplication().getDir("MyStickers", 0);
    }

    /**
     * From the picker's answer to the written sticker: a quarter turn, the box dragged, the top
     * band erased but for a stretch that is restored. Gives the new sticker file.
     */
    static File hacerSticker(Activity origen) throws Exception {
        // The caller must already have clicked the control that starts the picker.
        App.elegirFoto(origen);
        Paso1_Rotar p1 = App.abrir(App.siguiente());
        App.click(p1, R.id.rotar);
        // Advances the main looper's clock by 200 ms, so delayed work from the rotate click runs
        // before accepting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        App.click(p1, R.id.aceptar);
        // The black left half of the 300 x 400 photo is now on top.
        Bitmap girada = Paso1_Rotar.bmpRotated;
        // The photo was 300 wide and 400 high, so after the turn its width is 400.
        assertEquals(400, girada.getWidth());
        assertTrue(App.color(Color.BLACK, girada.getPixel(200, 50)));
        assertTrue(App.color(Color.RED, girada.getPixel(200, 250)));

        Paso2_Recortar p2 = App.abrir(App.siguiente());
        View cuadro = p2.cuadro;
        float x = cuadro.getX(), y = cuadro.getY();
        App.arrastrar(p2.contenedor, 100, 100, 110, 90);
        assertEquals(x + 10, cuadro.getX(), 0.01);
        assertEquals(y - 10, cuadro.getY(), 0.01);
        App.click(p2, R.id.aceptar);
        // Accepting the crop finishes the step only once its work is done, so the test waits for
        // that.
        App.esperar(p2::isFinishing);
        // The box covered the black top half and the red below it, scaled to the container.
        Bitmap recortada = Paso2_Recortar.recortada;
        assertEquals(p2.contenedor.getWidth(), recortada.getWidth());
        assertTrue(App.color(Color.BLACK, recortada.getPixel(160, 120)));
        assertTrue(App.color(Color.RED, recortada.getPixel(160, 300)));

        // The top band is erased and trimmed away; a band lower down is erased but for a
        // stretch that is restored.
        Paso3_Borrar p3 = App.abrir(App.siguiente());
        int w = p3.dv.getWidth();
        // A 20 px stroke centred on y=10 clears rows 0 to 19 across the whole width, and saving
        // trims those rows off the top. The stroke at y=200 stays inside the picture, so it is
        // kept.
        App.arrastrar(p3.dv, 0, 10, w, 10);
        App.arrastrar(p3.dv, 0, 200, w, 200);
        // The first goma click makes the next drag restore, bringing back x 100 to 140 on the
        // y=200 band. The second click switches back.
        App.click(p3, R.id.goma);
        App.arrastrar(p3.dv, 100, 200, 140, 200);
        App.click(p3, R.id.goma);
        // The folder may already hold stickers, so listing it before accepting lets the new file
        // be found by difference.
        String[] antes = carpeta().list();
        App.click(p3, R.id.aceptar);
        assertTrue(p3.isFinishing());
        // Accepting also finishes the first step, which is still open underneath.
        assertTrue(p1.isFinishing());

        File[] nuevos = carpeta().listFiles((d, n) -> !Arrays.asList(antes).contains(n));
        assertEquals(1, nuevos.length);
        assertTrue(nuevos[0].getName().matches("sticker_\\d+\\.png"));
        Bitmap s = BitmapFactory.decodeFile(nuevos[0].getPath());
        assertEquals(recortada.getWidth(), s.getWidth());
        // arriba is the number of rows trimmed from the top: 20, for the stroke that covered rows
        // 0 to 19.
        int arriba = recortada.getHeight() - s.getHeight();
        assertEquals(20, arriba); // DrawingView strokes are 20 px wide
        // Row 200 of the cropped image is row 180 of the sticker. x=20 lies outside the restored
        // stretch, so it is transparent. x=120 lies inside it, so it matches the cropped image.
        // Row 300 was never touched.
        assertEquals(0, Color.alpha(s.getPixel(20, 200 - arriba)));
        assertEquals(recortada.getPixel(120, 200), s.getPixel(120, 200 - arriba));
        assertEquals(recortada.getPixel(200, 300), s.getPixel(200, 300 - arriba));
        return nuevos[0];
    }

    @Test
    public void stickerMadeFromTheTableShowsInItsStrip() throws Exception {
        // Gives the strip a sticker to tap, so the table has a layer whose survival is checked at
        // the end.
        App.sticker("sticker_1.png", 30, 30, Color.BLUE);
        App.foto("foto.jpg", 300, 400);
        App.splash();
        ActivityController<Mesa> ctl = App.iniciar(new Intent(RuntimeEnvironment.getApplication(), Mesa.class));
        Mesa m = ctl.get();
        assertTrue(m.ll_stickers.getChildAt(1).performClick());
        App.click(m, R.id.add_sticker);
        // The table is paused while the steps run and resumed after them. The strip must then list
        // the new sticker: child 0 plus two stickers makes three children.
        ctl.pause();
        hacerSticker(m);
        ctl.resume();
        App.idle();
        assertEquals(3, m.ll_stickers.getChildCount());
        // The layer placed before leaving is still the only one.
        assertEquals(1, m.viewport.layers.size());
    }

    @Test
    public void anUnreadablePhotoEndsTheStepsWithAMessageAndTheTableStays() throws Exception {
        File rota = App.foto("rota.jpg", 300, 400);
        // The file is overwritten with three bytes that are not an image. The first step finishes
        // at once with the failed message, and the table stays open.
        java.nio.file.Files.write(rota.toPath(), new byte[] {1, 2, 3});
        App.splash();
        Mesa m = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Mesa.class));
        App.click(m, R.id.add_sticker);
        App.elegirFoto(m);
        Paso1_Rotar p1 = App.abrir(App.siguiente());
        assertTrue(p1.isFinishing());
        assertEquals(p1.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void aLandscapePhotoLargerThanTheViewIsHeldNoSmallerThanTheView() throws Exception {
        App.foto("foto.jpg", 1200, 900);
        App.splash();
        Mesa m = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Mesa.class));
        App.click(m, R.id.add_sticker);
        App.elegirFoto(m);
        Paso1_Rotar p1 = App.abrir(App.siguiente());
        // The 1200 x 900 photo is larger than the view. The held bitmap may shrink, but never
        // below the image view's height.
        assertTrue(Paso1_Rotar.bmpRotated.getHeight() >= p1.img.getHeight());
    }

    @Test
    public void stickerMadeFromTheGalleryShowsInANewGallery() throws Exception {
        App.foto("foto.jpg", 300, 400);
        App.splash();
        Galeria_stickers g = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Galeria_stickers.class));
        App.click(g, R.id.add_sticker);
        File sticker = hacerSticker(g);
        // Making a sticker from the gallery finishes that gallery and starts a new one. Its
        // stickerPaths holds just the new file, because the folder started empty.
        assertTrue(g.isFinishing());
        Galeria_stickers nueva = App.abrir(App.siguiente());
        assertEquals(Arrays.asList(sticker.getPath()), nueva.stickerPaths);
        assertEquals(1, nueva.stickers.size());
    }

    @Test
    public void twoFingersResizeTheBoxInTheContainersRatioAndABoxOffThePictureIsRefused() throws Exception {
        App.splash();
        // Sets the first step's output directly, so the crop step opens on its own over a blank
        // 300 x 400 image.
        Paso1_Rotar.bmpRotated = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Paso2_Recortar p2 = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Paso2_Recortar.class));
        int ancho = p2.cuadro.getWidth();
        // One finger goes down, then two-finger moves put the fingers 100 and then 120 apart. The
        // 20 px growth in spacing is added to the box width, and the height is the new width
        // divided by proporcion, cut to int.
        App.tocar(p2.contenedor, MotionEvent.ACTION_DOWN, 100, 100);
        dosDedos(p2.contenedor, 100);
        dosDedos(p2.contenedor, 120);
        App.idle();
        assertEquals(ancho + 20, p2.cuadro.getWidth());
        assertEquals((int) ((ancho + 20) / p2.proporcion), p2.cuadro.getHeight());

        // At x=0 the box lies off the picture, so accepting shows the rejilla message and the step
        // stays open.
        p2.cuadro.setX(0);
        App.click(p2, R.id.aceptar);
        App.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(p2.getString(R.string.rejilla), ShadowToast.getTextOfLatestToast());
        assertFalse(p2.isFinishing());
    }

    static void dosDedos(View v, float separacion) {
        // Pointer 0 keeps the default id, and pointer 1 is given id 1 so the two pointers are
        // distinct.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = 100;
        c[1].x = 100 + separacion;
        c[0].y = c[1].y = 150;
        // The event is a two-pointer move at time 0, with both points at y=150 and x = 100 and 100
        // + separacion. The arguments after the coordinates set meta state 0, button state 0,
        // precision 1 on each axis, then device, edge flags, source and flags all 0.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void movingDoesNotEraseAndErasingEverythingIsRefused() throws Exception {
        App.splash();
        // Sets the crop step's output directly to a 320 x 300 green image, so the erase step opens
        // on its own.
        Paso2_Recortar.recortada = Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888);
        Paso2_Recortar.recortada.eraseColor(Color.GREEN);
        Paso3_Borrar p3 = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Paso3_Borrar.class));
        // Zoomed in twice, a drag in move mode pans the picture by half the finger's way.
        App.click(p3, R.id.mover);
        p3.dv.setEscala(2);
        Bitmap pantalla = Bitmap.createBitmap(p3.dv.getWidth(), p3.dv.getHeight(), Bitmap.Config.ARGB_8888);
        // The picture is drawn at scale 2 and again after reescalar; no pixels are checked, only
        // that drawing runs.
        p3.dv.draw(new Canvas(pantalla));
        App.arrastrar(p3.dv, 100, 100, 140, 100);
        // The 40 px drag gives getmmX a value of 20, and trazos stays empty because drags in move
        // mode draw nothing.
        assertEquals(20, p3.dv.getmmX(), 0.01);
        assertEquals(0, p3.dv.trazos.size());
        p3.dv.reescalar();
        p3.dv.draw(new Canvas(pantalla));
        App.click(p3, R.id.mover);
        // With size 100 and drags every 50 px down to 50 px past the bottom, each drag reaching 50
        // px beyond both sides, the strokes cover the whole picture.
        p3.dv.setTamanyo(100);
        for (int y = 0; y < p3.dv.getHeight() + 50; y += 50) {
            App.arrastrar(p3.dv, -50, y, p3.dv.getWidth() + 50, y);
        }
        App.click(p3, R.id.aceptar);
        // A fully erased picture is refused with the failed message. The step stays open, and no
        // file is written.
        assertEquals(p3.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(p3.isFinishing());
        assertEquals(0, carpeta().list().length);
    }

    @Test
    public void galleryGridSelectsDeletesAndEditsTheSelectedSticker() throws Exception {
        for (int i = 1; i <= 4; i++) App.sticker("sticker_" + i + ".png", 40, 60, Color.MAGENTA);
        App.splash();
        Galeria_stickers g = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Galeria_stickers.class));
        assertEquals(2, g.ll_stickers.getChildCount());
        assertEquals(3, ((LinearLayout) g.ll_stickers.getChildAt(1)).getChildCount());
        // Cell 1 belongs to sticker_2.png, as the edit intent below shows. Its child 1 is the
        // check mark.
        FrameLayout celda = g.stickers.get(1);
        View check = celda.getChildAt(1);

        // Nothing selected: delete and edit do nothing.
        AlertDialog consentimiento = App.dialogo();
        App.click(g, R.id.papelera);
        App.click(g, R.id.edit_sticker);
        // The latest dialog is still the consent one, so neither delete nor edit opened a dialog,
        // and no screen was started.
        assertEquals(consentimiento, App.dialogo());
        assertNull(shadowOf(g).getNextStartedActivity());

        // Clicks toggle the cell: selected shows the check mark and the 0xfffdff83 background, a
        // second click clears both, and a third leaves the cell selected for edit and delete.
        assertTrue(celda.performClick());
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(0xfffdff83, ((ColorDrawable) celda.getBackground()).getColor());
        assertTrue(celda.performClick());
        assertEquals(View.GONE, check.getVisibility());
        assertTrue(celda.performClick());

        App.click(g, R.id.edit_sticker);
        Intent editar = App.siguiente();
        assertEquals(Paso1_Rotar.class.getName(), editar.getComponent().getClassName());
        // Edit opens the first step with the sticker's own file path as Uri.
        assertEquals(new File(carpeta(), "sticker_2.png").getPath(), editar.getStringExtra("Uri"));

        App.click(g, R.id.papelera);
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        // Deleting removes only that file, leaving three. It also finishes this gallery and starts
        // a new one, and back from the gallery goes to Splash.
        assertFalse(new File(carpeta(), "sticker_2.png").exists());
        assertEquals(3, carpeta().list().length);
        assertTrue(g.isFinishing());
        assertEquals(Galeria_stickers.class.getName(), App.siguiente().getComponent().getClassName());
        g.onBackPressed();
        assertEquals(Splash.class.getName(), App.siguiente().getComponent().getClassName());
    }

    @Test
    public void backFromTheStepsReturnsWhereTheStickerWasStarted() throws Exception {
        App.splash();
        // desdeDondeCreoSticker is static and decides which screen back leads to. UriFondoMesa is
        // passed on when that screen is the table.
        VariablesGlobales.desdeDondeCreoSticker = "Mesa";
        String foto = App.foto("foto.jpg", 300, 400).getPath();
        Paso1_Rotar p1 = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Paso1_Rotar.class)
                .putExtra("Uri", foto).putExtra("UriFondoMesa", "/fondo.jpg"));
        p1.onBackPressed();
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        Intent i = App.siguiente();
        assertEquals(Mesa.class.getName(), i.getComponent().getClassName());
        assertEquals("/fondo.jpg", i.getStringExtra("UriFondoMesa"));

        VariablesGlobales.desdeDondeCreoSticker = "Galeria_stickers";
        Paso2_Recortar p2 = App.abrir(new Intent(RuntimeEnvironment.getApplication(), Paso2_Recortar.class));
        p2.onBackPressed();
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        // With desdeDondeCreoSticker set to Galeria_stickers, confirmed back goes to the gallery
        // and finishes the step.
        assertEquals(Galeria_stickers.class.getName(), App.siguiente().getComponent().getClassName());
        assertTrue(p2.isFinishing());
    }

    @Test
    public void backFromErasingLeavesNoStickerAndTheTableBelowResumes() throws Exception {
        App.sticker("sticker_1.png", 30, 30, Color.BLUE);
        String foto = App.foto("foto.jpg", 300, 400).getPath();
        App.splash();
        ActivityController<Mesa> ctl = App.iniciar(new Intent(RuntimeEnvironment.getApplication(), Mesa.class).putExtra("Uri", foto));
        Mesa m = ctl.get();
        assertTrue(m.ll_stickers.getChildAt(1).performClick());
        App.click(m, R.id.add_sticker);
        ctl.pause();
        App.elegirFoto(m);
        Paso1_Rotar p1 = App.abrir(App.siguiente());
        // Accepting each step without changes runs the chain on to the erase step.
        App.click(p1, R.id.aceptar);
        Paso2_Recortar p2 = App.abrir(App.siguiente());
        App.click(p2, R.id.aceptar);
        App.esperar(p2::isFinishing);
        Paso3_Borrar p3 = App.abrir(App.siguiente());
        App.arrastrar(p3.dv, 0, 10, 100, 10);

        p3.onBackPressed();
        // Answering no keeps the erase step open.
        App.pulsar(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(p3.isFinishing());
        while (shadowOf(p3).getNextStartedActivity() != null) ;
        p3.onBackPressed();
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        // Confirmed back finishes this step and the first one, starts no screen, and writes no
        // sticker, so only sticker_1.png remains.
        assertTrue(p3.isFinishing());
        assertTrue(p1.isFinishing());
        assertNull(shadowOf(p3).getNextStartedActivity());
        assertEquals(1, carpeta().list().length);
        // The resumed table still shows its two layers, the photo and the sticker.
        ctl.resume();
        App.idle();
        assertEquals(2, m.viewport.layers.size());
    }
}
