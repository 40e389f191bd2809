/*
 * Robolectric tests of the Mesa table screen, reached either from the splash screen's table
 * control or through an intent that carries a photo path. Helpers open a table and, when needed,
 * put one sticker on it from the strip. The tests then drive the In_ViewPort with touches and
 * check its layers list, its selected layer and that layer's position, scale and angle. They also
 * check the files written under the external app-name folder and the intents and dialogs that
 * follow clearing, going back and sharing.
 */
package com.torsario.cut.paste;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MesaTest {

    static Mesa mesa() {
        // Opening through the splash screen's control means Mesa gets the intent the splash
        // builds, not one made by the test.
        Splash s = App.splash();
        App.click(s, R.id.abrir_mesa);
        return App.abrir(App.siguiente());
    }

    /** A table holding one selected 60 x 90 sticker, put there from the strip. */
    static Mesa mesaConSticker() throws Exception {
        // Written before the table opens so the strip lists it. The strip shows stickers at a
        // third of their size, as the 300 x 450 to 100 x 150 case below shows.
        App.sticker("sticker_1.png", 180, 270, Color.YELLOW);
        Mesa m = mesa();
        // Child 0 of the strip is not a sticker, so child 1 is the first sticker. Tapping it adds
        // a layer and selects that layer.
        assertTrue(m.ll_stickers.getChildAt(1).performClick());
        App.idle();
        return m;
    }

    static File[] guardadas(Mesa m) {
        // listFiles gives null when the folder does not exist, and that counts as nothing saved.
        File[] f = new File(Environment.getExternalStorageDirectory(), m.getString(R.string.app_name)).listFiles();
        return f == null ? new File[0] : f;
    }

    @Test
    public void pickedBackgroundPhotoIsTheBottomLayerFittedUpright() throws Exception {
        App.foto("paisaje.jpg", 800, 400);
        Mesa m = mesa();
        // The background control asks first. The positive answer leads to the picker, and the
        // picked photo makes the table start again as a new Mesa.
        App.click(m, R.id.fondo);
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        App.elegirFoto(m);
        Mesa nueva = App.abrir(App.siguiente());

        assertEquals(1, nueva.viewport.layers.size());
        Bitmap capa = nueva.viewport.layers.get(0).bitmap;
        // Fitted to the table's width and height, then turned: the left half is now on top.
        assertEquals(nueva.findViewById(R.id.first).getWidth(), capa.getHeight());
        assertEquals(capa.getHeight() / 2, capa.getWidth());
        // A quarter of the way down lies in what was the photo's left half, so it must be black;
        // three quarters down must be red.
        assertTrue(App.color(Color.BLACK, capa.getPixel(capa.getWidth() / 2, capa.getHeight() / 4)));
        assertTrue(App.color(Color.RED, capa.getPixel(capa.getWidth() / 2, capa.getHeight() * 3 / 4)));
    }

    @Test
    public void stripShowsStickerThumbnailsAndATapPutsOneOnTheTable() throws Exception {
        App.sticker("sticker_1.png", 300, 450, Color.BLUE);
        // A second, non-PNG file in the folder must produce no thumbnail, so the strip still has
        // only two children.
        App.sticker("notas.txt", 10, 10, Color.BLUE);
        Mesa m = mesa();
        // The strip starts open, and each tap on the stickers control toggles it between GONE and
        // VISIBLE.
        assertEquals(View.VISIBLE, m.popup_stickers.getVisibility());
        App.click(m, R.id.stickers);
        assertEquals(View.GONE, m.popup_stickers.getVisibility());
        App.click(m, R.id.stickers);
        assertEquals(View.VISIBLE, m.popup_stickers.getVisibility());

        assertEquals(2, m.ll_stickers.getChildCount());
        ImageView miniatura = (ImageView) m.ll_stickers.getChildAt(1);
        // The thumbnail is a third of the 300 x 450 file, and the layer placed on the table has
        // the same 100 x 150 size.
        assertEquals(100, miniatura.getDrawable().getIntrinsicWidth());
        assertEquals(150, miniatura.getDrawable().getIntrinsicHeight());

        assertTrue(miniatura.performClick());
        Layer capa = m.viewport.layers.get(0);
        assertEquals(100, capa.bitmap.getWidth());
        assertEquals(150, capa.bitmap.getHeight());
        assertSame(capa, m.viewport.seleccionada);
    }

    @Test
    public void emptyStripShowsTheAnimatedArrow() {
        Mesa m = mesa();
        assertEquals(2, m.ll_stickers.getChildCount());
        // With no sticker files, child 1 is the arrow instead of a thumbnail, and its animation
        // must already be running.
        AnimationDrawable flecha = (AnimationDrawable) m.ll_stickers.getChildAt(1).getBackground();
        assertTrue(flecha.isRunning());
    }

    @Test
    public void layersAreSelectedMovedScaledTurnedDeselectedAndRemoved() throws Exception {
        Mesa m = mesaConSticker();
        In_ViewPort v = m.viewport;
        Layer capa = v.seleccionada;
        float cx = capa.x, cy = capa.y;

        // ok, at the top left corner, deselects; a press on the picture selects it again.
        App.tocar(v, MotionEvent.ACTION_DOWN, cx - 30, cy - 45);
        assertNull(v.seleccionada);
        // The drag starts on the picture's centre, so it selects the layer and moves it by the
        // finger's full offset of +20 and -10.
        App.arrastrar(v, cx, cy, cx + 20, cy - 10);
        assertSame(capa, v.seleccionada);
        assertEquals(cx + 20, capa.x, 0.01);
        assertEquals(cy - 10, capa.y, 0.01);

        // ampliar, at the bottom right corner, dragged to twice its distance a quarter turn on.
        cx = capa.x;
        cy = capa.y;
        // The bottom-right corner is at (+30, +45) from the centre. Turning that offset 90 degrees
        // on screen gives (-45, +30), and doubling it gives (-90, +60). That is why the drag ends
        // there and yields a scale of 2 and an angle of 90.
        App.arrastrar(v, cx + 30, cy + 45, cx - 90, cy + 60);
        assertEquals(2, capa.escala, 0.01);
        assertEquals(90, capa.angulo, 0.01);

        // A press on no layer deselects; cancel, at the (turned) top right corner, removes.
        App.tocar(v, MotionEvent.ACTION_DOWN, 2, 2);
        assertNull(v.seleccionada);
        // Selects the layer again before its handle is pressed.
        App.tocar(v, MotionEvent.ACTION_DOWN, cx, cy);
        // After scaling and turning, esquinas() returns the corners as x, y pairs, so entries 2
        // and 3 are the second corner.
        float[] esquinas = capa.esquinas();
        App.tocar(v, MotionEvent.ACTION_DOWN, esquinas[2], esquinas[3]);
        assertEquals(0, v.layers.size());
    }

    @Test
    public void selectingALowerLayerKeepsTheOrderOnTheTable() throws Exception {
        Mesa m = mesaConSticker();
        In_ViewPort v = m.viewport;
        Layer abajo = v.seleccionada;
        // The first layer is moved 40 left. If the second layer appears where the first one was,
        // its left edge is at abajo.x + 10, so a press at abajo.x - 25 can hit only the lower
        // layer.
        App.arrastrar(v, abajo.x, abajo.y, abajo.x - 40, abajo.y);
        assertTrue(m.ll_stickers.getChildAt(1).performClick());
        Layer arriba = v.seleccionada;

        App.tocar(v, MotionEvent.ACTION_DOWN, abajo.x - 25, abajo.y);
        // Selecting the lower layer does not raise it: arriba stays at index 1, the top of the
        // list.
        assertSame(abajo, v.seleccionada);
        assertSame(arriba, v.layers.get(1));
        App.tocar(v, MotionEvent.ACTION_DOWN, arriba.x, arriba.y);
        assertSame(arriba, v.seleccionada);
    }

    @Test
    public void saveWritesTheTableWithoutHandlesAsAJpeg() throws Exception {
        Mesa m = mesaConSticker();
        Layer capa = m.viewport.seleccionada;
        ViewGroup content = m.findViewById(android.R.id.content);
        App.click(m, R.id.guardar);
        // Right after the click, the content view has an extra child over the screen; it must be
        // gone once the toast shows.
        assertEquals(2, content.getChildCount());
        // The toast appears only when saving has finished, so esperar polls for it.
        App.esperar(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(m.getString(R.string.imagenGuardada), ShadowToast.getTextOfLatestToast());
        assertEquals(1, content.getChildCount());
        File[] guardadas = guardadas(m);
        assertEquals(1, guardadas.length);
        assertTrue(guardadas[0].getName().endsWith(".jpg"));
        Bitmap b = BitmapFactory.decodeFile(guardadas[0].getPath());
        // The JPEG has the container's size, not the screen's.
        assertEquals(m.contenedor.getWidth(), b.getWidth());
        assertEquals(m.contenedor.getHeight(), b.getHeight());
        // Where the ok handle was drawn, the sticker shows.
        assertTrue(App.color(Color.YELLOW, b.getPixel((int) capa.x - 28, (int) capa.y - 43)));
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndFreesTheScreen() throws Exception {
        Mesa m = mesaConSticker();
        // A file stands where the folder would be.
        new File(Environment.getExternalStorageDirectory(), m.getString(R.string.app_name)).createNewFile();
        ViewGroup content = m.findViewById(android.R.id.content);
        // With a plain file taking the folder's path, writing fails. The failed toast follows, and
        // the extra child over the content is removed again.
        App.click(m, R.id.guardar);
        App.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(m.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void shareSendsTheSavedJpegThroughTheFileProvider() throws Exception {
        Mesa m = mesaConSticker();
        // Sharing saves first. The toast marks the end of that work, after which the chooser has
        // been started.
        App.click(m, R.id.compartir);
        App.esperar(() -> ShadowToast.getTextOfLatestToast() != null);

        Intent chooser = App.siguiente();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("com.torsario.cut.paste.provider", uri.getAuthority());
        File[] guardadas = guardadas(m);
        assertEquals(1, guardadas.length);
        // Reading the URI through the content resolver must give exactly the bytes of the one
        // saved JPEG.
        try (InputStream in = m.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(guardadas[0].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void clearYesYesEmptiesTheTableAndSetsTheDefaultBackground() throws Exception {
        Mesa m = mesaConSticker();
        App.click(m, R.id.papelera);
        // The first positive answer confirms clearing, and the second positive answer leads to the
        // default background.
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, m.viewport.layers.size());
        // After clearing, the viewport is the container's only child.
        assertSame(m.viewport, m.contenedor.getChildAt(0));
        assertEquals(1, m.contenedor.getChildCount());
        // fondo_mesa is shared static state, and the container must show that same drawable.
        assertNotNull(VariablesGlobales.fondo_mesa);
        assertSame(VariablesGlobales.fondo_mesa, m.contenedor.getBackground());
    }

    @Test
    public void clearYesNoRestartsTheTableWithOnlyItsBackground() throws Exception {
        String foto = App.foto("retrato.jpg", 200, 300).getPath();
        App.sticker("sticker_1.png", 30, 30, Color.BLUE);
        // The Uri extra gives the table a background photo, which becomes its first layer.
        Mesa m = App.abrir(new Intent(App.splash(), Mesa.class).putExtra("Uri", foto));
        assertTrue(m.ll_stickers.getChildAt(1).performClick());
        assertEquals(2, m.viewport.layers.size());
        App.click(m, R.id.papelera);
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        App.pulsar(AlertDialog.BUTTON_NEGATIVE);
        // Answering no to the second question starts a new table, which receives the same photo
        // path as UriFondoMesa.
        Intent i = App.siguiente();
        assertEquals(foto, i.getStringExtra("UriFondoMesa"));
        Mesa nueva = App.abrir(i);
        assertEquals(1, nueva.viewport.layers.size());
        // The restarted table holds only the background. Its height matches the first view's
        // height, as the 200 x 300 portrait photo is fitted by height.
        assertEquals(nueva.findViewById(R.id.first).getHeight(), nueva.viewport.layers.get(0).bitmap.getHeight());
    }

    @Test
    public void aTableRebuiltAfterItsPhotoWasRemovedOpensWithoutIt() throws Exception {
        File foto = App.foto("temporal.jpg", 200, 300);
        // With MODE set, the photo file is deleted after loading, as the wait below checks.
        Mesa m = App.abrir(new Intent(App.splash(), Mesa.class).putExtra("Uri", foto.getPath()).putExtra("MODE", true));
        assertEquals(1, m.viewport.layers.size());
        App.esperar(() -> !foto.exists());
        App.click(m, R.id.papelera);
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        App.pulsar(AlertDialog.BUTTON_NEGATIVE);
        // The new table receives a path to a file that no longer exists, and it opens with no
        // layers instead of failing.
        Mesa nueva = App.abrir(App.siguiente());
        assertEquals(0, nueva.viewport.layers.size());
    }

    @Test
    public void backConfirmedReturnsToSplash() {
        Mesa m = mesa();
        // Back asks first. Confirming returns to Splash, finishes the table, and leaves fondo_mesa
        // null for the next table.
        m.onBackPressed();
        App.pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Splash.class.getName(), App.siguiente().getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertNull(VariablesGlobales.fondo_mesa);
    }
}
