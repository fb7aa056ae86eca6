/*
 * Base for screen tests. Before each test it starts a local PortalServer from the seed file,
 * points the app's HTTP client at it, and grants the permission needed for AccountManager calls.
 * Subclasses start screens through start(), drive the looper with await or awaitPolled, and read
 * dialogs through dialogMessage. runServices creates the services the app asks to start, because
 * Robolectric only records those requests. After each test, the screens are closed, then the
 * services are destroyed, then the session is cleared and the server is stopped.
 */
package com.lordevex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.cloud.PortalServer;

/**
 * Base of the screen tests: the cloud stand-in on a free port with the app pointed at it, and
 * the AccountManager host.
 */
@Config(shadows = AccountHost.class)
public abstract class CloudTest {

    protected PortalServer cloud;

    @Before
    public void startCloud() throws Exception {
        // The seed path is relative to the working directory of the test run. Port 0 lets the
        // server choose a free port.
        cloud = PortalServer.start(Paths.get("stubs/standin/cloud/seed.json"), 0);
        // The app's client reads this system property to choose its server, so every API call goes
        // to cloud.url().
        System.setProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY, cloud.url());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
    }

    /**
     * Keyed by class name, so a second start command reaches the service instance that already
     * exists, as on a device.
     */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /**
     * The host's part that Robolectric leaves out: services the app starts are created and handed
     * each start command, the same instance for later commands.
     */
    protected void runServices() throws Exception {
        // Empties the queue of service starts recorded since the last call, including starts made
        // by services while they handle a command.
        for (Intent intent; (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String type = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<?> service = services.get(type);
            if (service == null) {
                // Created with the first intent, before startCommand delivers it.
                service = Robolectric.buildService(Class.forName(type).asSubclass(android.app.Service.class), intent).create();
                services.put(type, service);
            }
            // Every command is delivered with flags 0 and startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Like await, with the started services running and the clock moving a second a step. */
    protected void awaitPolled(Callable<Boolean> condition) throws Exception {
        // Each step moves the main-looper clock by 1 s, for at most 120 steps, which is about 120
        // s of app time. A 10000 ms PullAllService poll therefore fires every 10 steps, and a 2000
        // ms trace every 2 steps.
        for (int i = 0; i < 120 && !condition.call(); i++) {
            runServices();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // A real sleep gives worker threads, such as HTTP loads, time to finish between steps.
            Thread.sleep(50);
        }
        // Runs whatever the last step posted, so callbacks that are due are delivered before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopCloud() {
        // Closed newest first, as the back stack would close them.
        java.util.Collections.reverse(screens);
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            try {
                // A screen the test already finished or destroyed throws here, and that is
                // ignored.
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // closed by the test itself
            }
        }
        for (org.robolectric.android.controller.ServiceController<?> service : services.values()) {
            // Destroying a service removes its pending runnables, so no poll or trace outlives the
            // test.
            service.destroy();
        }
        System.clearProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY);
        // The session is static, so it is cleared here to keep a hub or token from leaking into
        // the next test.
        AppSession.getInstance().clear();
        cloud.stop();
    }

    /** The seeded user signed in on this device before: the splash signs in and opens Home. */
    protected com.lordevex.mobile.activity.MainBaseActivity signIn() throws Exception {
        // With an account and password already on the device, the splash signs in without showing
        // a login screen.
        android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new android.accounts.Account("ann@example.com", "com.lordevex.mobile"), "secret123", null);
        // Waits for the intent the splash starts, then builds Home from that same intent, so Home
        // sees what the splash passed on.
        Intent main = nextStarted(start(com.lordevex.mobile.activity.SplashActivity.class, null));
        return start(com.lordevex.mobile.activity.MainBaseActivity.class, main);
    }

    /** Runs the main looper (and the app's worker threads) until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 400 steps of 25 ms, about 10 s of real time. idleMainLooper() runs only tasks that
        // are already due, so delayed posts wait for awaitPolled.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // A timeout does not fail here; the caller's assertions report it.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one starts, once it does. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda stores the intent as it tests for it, so the intent that ended the wait is
        // the one returned.
        await(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Starts a screen; it is closed after the test, so none stays registered on the bus. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so it is visible and
        // registered before the test goes on.
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The message of the dialog showing last, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a dialog that has closed does not leak into the
        // next check.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message exists only in dialogs built with a message, such as AlertDialog.
        // Other dialogs give null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }
}
