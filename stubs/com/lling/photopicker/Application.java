/*
 * Stand-in for the photo picker library com.lling.photopicker, which is not served here: a small
 * working replacement without the camera.
 */
package com.lling.photopicker;

import android.content.Context;

/** Holds the context of the screen that opens the picker. */
public class Application {

    static Context context;

    public static void setContext(Context context) {
        Application.context = context;
    }
}
