/*
 * Finds the app's launcher screen through the PackageManager, as a home screen would, starts it,
 * and checks that it stays open and has a laid-out window, whose drawing is saved as a PNG.
 */
package com.torsario.cut.paste;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app: the manifest's launcher Activity, drawn to target/splash.png. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSplashTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherStartsAndShows() throws Exception {
        // setPackage limits the launcher query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The resolved component is set on the intent, so the started activity receives the same
        // explicit intent a launcher would send.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(info.activityInfo.name), launcher).setup().get();
        // isFinishing would be true if the screen ended itself during setup, for example by moving
        // straight on to another screen.
        assertFalse(activity.isFinishing());

        View screen = activity.getWindow().getDecorView();
        // A zero size would mean no layout pass ran, and createBitmap rejects zero dimensions.
        assertTrue(screen.getWidth() > 0 && screen.getHeight() > 0);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // target is relative to the directory the test runs from.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
