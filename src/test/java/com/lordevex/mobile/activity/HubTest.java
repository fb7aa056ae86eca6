/*
 * Covers adding a hub through the setup screens, by scanned code and by typed MAC, and renaming
 * and deleting a hub from its details screen, including a delete whose server cannot be reached.
 * Screens are chained by hand: each is started with the intent its predecessor started, its button
 * is clicked, and the next intent is read. The test then waits until the cloud server's records
 * show the result. The new hub's serial always appears lower-case on the server.
 */
package com.lordevex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.R;
import com.lordevex.mobile.devices.WaitForDeleteHubActivity;
import com.lordevex.mobile.hub.HubDetails;
import com.lordevex.mobile.hub.HubSetupConnectActivity;
import com.lordevex.mobile.hub.HubSetupManualActivity;
import com.lordevex.mobile.hub.HubSetupNameActivity;
import com.lordevex.mobile.hub.HubSetupPowerActivity;
import com.lordevex.mobile.hub.HubSetupScanActivity;
import com.lordevex.mobile.hub.HubSetupStatusActivity;
import com.lordevex.mobile.hub.RenameHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HubTest extends CloudTest {


    /** Name, power and connect screens, from the add-hub screen to the scan screen. */
    private Intent toScan() throws Exception {
        // AddHubActivity starts with no intent. Every later screen gets the intent its predecessor
        // started, which is how the typed name can reach the hub's custom_info at the end.
        AddHubActivity add = start(AddHubActivity.class, null);
        add.findViewById(R.id.add_hub_button).performClick();
        HubSetupNameActivity name = start(HubSetupNameActivity.class, nextStarted(add));
        ((EditText) name.findViewById(R.id.hub_name_edit)).setText("Cabin Hub");
        name.findViewById(R.id.next_button).performClick();
        HubSetupPowerActivity power = start(HubSetupPowerActivity.class, nextStarted(name));
        power.findViewById(R.id.next_button).performClick();
        HubSetupConnectActivity connect = start(HubSetupConnectActivity.class, nextStarted(power));
        connect.findViewById(R.id.next_button).performClick();
        // Returns the intent the connect screen starts, which callers hand to the scan screen.
        return nextStarted(connect);
    }

    /**
     * The status screen must register the hub and write its custom_info before OK is tapped, and
     * OK restarts the app at the splash screen.
     */
    private void finishSetup(Intent status) throws Exception {
        HubSetupStatusActivity setup = start(HubSetupStatusActivity.class, status);
        await(() -> cloud.state.hubBySn("aabbcc0000ddeeff") != null
                && cloud.state.latest(cloud.state.hubBySn("aabbcc0000ddeeff"), "custom_info") != null);
        setup.findViewById(R.id.ok_button).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted(setup).getComponent().getClassName());
        // The first name mapping stored for a new hub has the id gateway.
        assertEquals("gateway", com.google.gson.JsonParser.parseString(cloud.state.latest(cloud.state.hubBySn("aabbcc0000ddeeff"), "custom_info"))
                .getAsJsonObject().getAsJsonArray("nameMappings").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void hubIsAddedByScanningItsCode() throws Exception {
        signIn();
        // With the camera granted, the scan screen stays on scanning. In the manual test, without
        // this grant, it starts manual entry instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HubSetupScanActivity scan = start(HubSetupScanActivity.class, toScan());
        // The scanner callback is called directly with an upper-case code. The server stores the
        // serial lower-cased, so the lookups use the lower-case form.
        scan.handleResult(new Result("AABBCC0000DDEEFF", null, null, BarcodeFormat.QR_CODE));
        finishSetup(nextStarted(scan));
        assertEquals(true, cloud.state.latest(cloud.state.hubBySn("aabbcc0000ddeeff"), "custom_info").contains("Cabin Hub"));
        // Starting the splash screen again reloads the hubs into the session, where the new hub
        // sits at index 1.
        nextStarted(start(SplashActivity.class, null));
        assertEquals(true, AppSession.getInstance().hubs.get(1).isPairStateSupported());
    }

    @Test
    public void manualMacMustHaveTheHubsForm() throws Exception {
        signIn();
        HubSetupScanActivity scan = start(HubSetupScanActivity.class, toScan());
        // No camera permission was granted in this test, so the first activity the scan screen
        // starts is manual entry.
        Intent manualIntent = nextStarted(scan);
        assertEquals(HubSetupManualActivity.class.getName(), manualIntent.getComponent().getClassName());
        HubSetupManualActivity manual = start(HubSetupManualActivity.class, manualIntent);
        ((EditText) manual.findViewById(R.id.mac_edit)).setText("AABBCCDDEEFF");
        // A 12-digit MAC is refused, and the finish button starts nothing.
        manual.findViewById(R.id.finish_button).performClick();
        assertNull(Shadows.shadowOf(manual).getNextStartedActivity());
        ((EditText) manual.findViewById(R.id.mac_edit)).setText("aabbcc0000ddeeff");
        // The 16-digit form is accepted and leads to the same status screen that a scan reaches.
        manual.findViewById(R.id.finish_button).performClick();
        finishSetup(nextStarted(manual));
    }

    @Test
    public void hubDetailsRenameAndDelete() throws Exception {
        signIn();
        HubDetails details = start(HubDetails.class, null);
        // The header shows the seeded hub's firmware version.
        assertEquals("52", ((TextView) details.findViewById(R.id.firmware_version_header)).getText().toString());
        details.findViewById(R.id.rename_button).performClick();
        RenameHub rename = start(RenameHub.class, nextStarted(details));
        ((EditText) rename.findViewById(R.id.hub_name_edit)).setText("Lake House");
        rename.findViewById(R.id.done_button).performClick();
        await(() -> cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "custom_info").contains("Lake House"));
        // The rename also changes the session's selected hub, not only the server record.
        assertEquals("Lake House", AppSession.getInstance().selectedHub.getName());

        details.findViewById(R.id.delete_hub_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued work lets the confirmation's click handler start the wait screen,
        // whose intent nextStarted then returns.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        WaitForDeleteHubActivity wait = start(WaitForDeleteHubActivity.class, nextStarted(details));
        // The wait ends only once the server has dropped the hub and the session has cleared its
        // selection.
        await(() -> cloud.state.hubBySn("00:11:22:33:44:55") == null && AppSession.getInstance().selectedHub == null);
        assertNull(cloud.state.hubBySn("00:11:22:33:44:55"));
        assertNotNull(wait);
    }

    @Test
    public void hubDeleteTimesOutWhenTheCloudCannotBeReached() throws Exception {
        signIn();
        // With the server stopped before the wait screen starts, every request that screen makes
        // fails.
        cloud.stop();
        WaitForDeleteHubActivity wait = start(WaitForDeleteHubActivity.class, new Intent().putExtra("hubId", "x"));
        // No dialog is up at 59 s, and the error dialog appears after 2 more seconds, so the
        // timeout falls between 59 and 61 s of main-looper time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(dialogMessage());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Check your data connection and try again.", dialogMessage());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Confirming the error finishes the screen with result code -999.
        assertEquals(-999, Shadows.shadowOf(wait).getResultCode());
        // Puts a newly started server from the same seed back into cloud, so the field no longer
        // holds the stopped one.
        cloud = standin.cloud.PortalServer.start(java.nio.file.Paths.get("stubs/standin/cloud/seed.json"), 0);
    }

    @Test
    public void hubDeleteWaitKeepsTheMainThreadFreeAndEndsOnResumeOnceTheHubIsGone() throws Exception {
        signIn();
        org.robolectric.android.controller.ActivityController<WaitForDeleteHubActivity> screen =
                org.robolectric.Robolectric.buildActivity(WaitForDeleteHubActivity.class).setup();
        long before = android.os.SystemClock.uptimeMillis();
        // Otto delivers this post on the calling thread, so the check below measures the
        // subscriber's own handling, which must advance main-looper time by less than 4 s.
        com.lordevex.mobile.LeakSmartApp.getBus().post(new com.lordevex.mobile.ToggleFlag(true));
        org.junit.Assert.assertTrue(android.os.SystemClock.uptimeMillis() - before < 4000);
        screen.pause();
        // The hub is cleared from the session while the screen is paused, and resuming then yields
        // RESULT_OK.
        await(() -> AppSession.getInstance().selectedHub == null);
        screen.resume();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(screen.get()).getResultCode());
        screen.pause().stop().destroy();
    }
}
