/*
 * Checks the splash screen's two controls: the table control finishes the splash and opens a Mesa
 * with no layers, and the gallery control opens Galeria_stickers.
 */
package com.torsario.cut.paste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void tableControlOpensAnEmptyTable() {
        Splash s = App.splash();
        // Splash.c must already be set once the splash screen has started.
        assertNotNull(Splash.c);
        App.click(s, R.id.abrir_mesa);
        // The splash screen ends itself when it opens the table.
        assertTrue(s.isFinishing());
        Mesa m = App.abrir(App.siguiente());
        assertEquals(0, m.viewport.layers.size());
    }

    @Test
    public void galleryControlOpensTheGallery() {
        Splash s = App.splash();
        App.click(s, R.id.abrir_galeria);
        Galeria_stickers g = App.abrir(App.siguiente());
        assertFalse(g.isFinishing());
    }
}
