/*
 * Adds the keep-screen-on flag to the activity's window, and the flag holds only while that window
 * is visible.
 */
package com.evdelia.library.util;

import android.view.WindowManager;

import com.evdelia.library.app.HockeyActivity;

/**
 * Readies a screen for a live camera preview: the display stays on while it shows.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void prepare(HockeyActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
