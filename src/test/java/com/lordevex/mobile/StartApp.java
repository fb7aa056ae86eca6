/*
 * Starts the portal and realtime servers on port 0 and mounts the portal's routes on the realtime
 * server. It points the app's REST client at that server's url() through a system property and
 * stores an account so the splash screen signs in unattended. It then pumps the main looper for
 * about five seconds, switching to each activity the current screen starts, and renders the last
 * one into a 480 by 800 bitmap. The property and both servers are released whatever happens.
 */
package com.lordevex.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelia.library.api.ServiceGenerator;
import com.lordevex.mobile.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import standin.cloud.PortalServer;
import standin.realtime.RealtimeServer;

/**
 * The start command (see README): runs the launcher activity under Robolectric, the app's host
 * here, against the stand-ins of stubs/, follows the screens it starts, then writes a PNG of the
 * screen it reaches to target/screen.png and prints the texts on it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccountHost.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The portal's routes are mounted on the realtime server below, so only that server's URL
        // is handed to the app.
        PortalServer cloud = PortalServer.start(Paths.get("stubs/standin/cloud/seed.json"), 0);
        // One base URL: the realtime stand-in's port serves its websocket, the thermostat
        // service and, behind them, the cloud.
        RealtimeServer realtime = RealtimeServer.start(0, java.util.Collections.<String>emptyList());
        standin.nest.NestService.attach(realtime);
        realtime.addHttpHandler(cloud::route);
        System.setProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY, realtime.url());
        // The seeded user has signed in on this device before: the splash signs in on its own.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account("ann@example.com", "com.lordevex.mobile"), "secret123", null);
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Fifty rounds of idling plus a 100 ms sleep give background network threads about
            // five seconds of real time to answer, while the main looper drains their callbacks.
            for (int step = 0; step < 50; step++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // followed once. A screen that starts nothing keeps the loop on the current one.
                Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    // The class comes from the intent's component, and the intent itself is passed
                    // in, so the new screen sees the extras its predecessor set.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            // The decor view is measured and laid out by hand at the bitmap's exact size, since no
            // real display does this before drawing.
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value 100 has no effect. The target directory must
            // already exist, or the stream constructor throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            printTexts(root);
        } finally {
            // Clearing the property first keeps later code in the same JVM from addressing the
            // servers stopped on the next lines.
            System.clearProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY);
            cloud.stop();
            realtime.stop();
        }
    }

    /**
     * Walks the tree depth first in child order and prints the text of each non-empty TextView. An
     * invisible or gone view ends the walk for its whole subtree. Buttons and edit fields print
     * too, because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
