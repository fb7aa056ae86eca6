/*
 * Walks the sensor setup screens against the cloud: identify the sensor, name its location, enter
 * test mode, check detection by wetting and drying it, and return to protect mode. Each step's
 * result is read back from the hub's data sources. Other tests cover text alert setup, the toast
 * shown when the name cannot be saved, the three-minute detection timeout, when alert setup is
 * offered, and the retry path after a sensor is not found. Screens are chained by starting each
 * one from the intent its predecessor launched.
 */
package com.lordevex.mobile.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.MaskedEditText;
import com.lordevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SensorTestAndPlaceTest extends CloudTest {


    /**
     * Returns the latest value of the named data source on the hub with this serial, parsed as a
     * JSON object.
     */
    private JsonObject hubData(String alias) {
        return JsonParser.parseString(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), alias)).getAsJsonObject();
    }

    /**
     * Scans the named array of a data source for the entry with a matching id. It returns null
     * when there is no match, and the callers' get calls would then throw.
     */
    private JsonObject byId(String alias, String list, String id) {
        for (JsonElement item : hubData(alias).getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Works like nextStarted but keeps polling until the activity launches something. It is needed
     * for screens that move on only after background polling sees a change.
     */
    private Intent polledNext(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        awaitPolled(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void sensorIsIdentifiedTestedWetDriedAndPutInProtectMode() throws Exception {
        signIn();
        Intent first = new Intent().putExtra("sensor_id", "s3").putExtra("sensor_name", "Basement");
        NeedDampClothActivity cloth = start(NeedDampClothActivity.class, first);
        IdentifyActivity identify = start(IdentifyActivity.class, polledNext(cloth));
        identify.findViewById(R.id.found_button).performClick();
        Intent toLocation = nextStarted(identify);
        LocationActivity location = start(LocationActivity.class, toLocation);
        // The OK button stays disabled until a location has been typed.
        assertFalse(location.findViewById(R.id.ok_button).isEnabled());
        ((EditText) location.findViewById(R.id.location_edit)).setText("Basement Corner");
        location.findViewById(R.id.ok_button).performClick();
        Intent toTestMode = nextStarted(location);
        // ANDing both flag sets with FLAG_ACTIVITY_NO_HISTORY is non-zero only if both intents
        // carry it. This means the intent into the location screen and the intent out of it both
        // keep their screens off the back stack.
        assertTrue((toLocation.getFlags() & toTestMode.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        TestModeActivity testMode = start(TestModeActivity.class, toTestMode);
        PlaceActivity place = start(PlaceActivity.class, polledNext(testMode));
        // In test mode the sensor's m in device_cfg is 1, and its tested mark in custom_info is -1
        // before any wetting.
        assertEquals(1, byId("device_cfg", "sensors", "s3").get("m").getAsInt());
        assertEquals(-1, byId("custom_info", "nameMappings", "s3").get("tested").getAsInt());

        place.findViewById(R.id.found_button).performClick();
        ConfirmDetectionActivity confirm = start(ConfirmDetectionActivity.class, nextStarted(place));
        // Wetting the sensor in the cloud is what lets the confirm screen's polling move on to the
        // detection status screen.
        cloud.state.wetSensor(cloud.state.hubBySn("00:11:22:33:44:55"), "s3", true);
        DetectionStatusActivity detected = start(DetectionStatusActivity.class, polledNext(confirm));
        // After detection, tested becomes 1 and the typed location has replaced the sensor's name.
        await(() -> byId("custom_info", "nameMappings", "s3").get("tested").getAsInt() == 1);
        assertEquals("Basement Corner", byId("custom_info", "nameMappings", "s3").get("name").getAsString());
        cloud.state.wetSensor(cloud.state.hubBySn("00:11:22:33:44:55"), "s3", false);
        FinishPlaceActivity finish = start(FinishPlaceActivity.class, polledNext(detected));

        finish.findViewById(R.id.finish_button).performClick();
        WaitForModeActivity wait = start(WaitForModeActivity.class, nextStarted(finish));
        // The wait screen finishes once polling sees the mode change, after which m is expected
        // back at 0.
        awaitPolled(wait::isFinishing);
        assertEquals(0, byId("device_cfg", "sensors", "s3").get("m").getAsInt());
    }

    @Test
    public void textAlertsNeedTenDigitsAndAreSaved() throws Exception {
        signIn();
        EnableAlertsActivity alerts = start(EnableAlertsActivity.class, new Intent().putExtra("sensor_id", "s1"));
        alerts.findViewById(R.id.txt_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaskedEditText phone = dialog.findViewById(R.id.alert_contact_sms);
        assertFalse(dialog.findViewById(R.id.enable_text_alerts_button).isEnabled());
        // Nine digits keep the button disabled and the tenth enables it. The saved sms holds only
        // the ten digits, without the mask's brackets, space and dash.
        phone.setText("(555) 123-456");
        assertFalse(dialog.findViewById(R.id.enable_text_alerts_button).isEnabled());
        phone.setText("(555) 123-4567");
        assertTrue(dialog.findViewById(R.id.enable_text_alerts_button).isEnabled());
        dialog.findViewById(R.id.enable_text_alerts_button).performClick();
        // The alert config is written asynchronously, so the test waits for the number to appear
        // before parsing it.
        await(() -> JsonParser.parseString(cloud.state.latest("portal1", "alert_cfg")).toString().contains("5551234567"));
        JsonObject contact = JsonParser.parseString(cloud.state.latest("portal1", "alert_cfg")).getAsJsonObject()
                .getAsJsonArray("who").get(0).getAsJsonObject();
        assertEquals("5551234567", contact.get("sms").getAsString());
    }

    @Test
    public void textAlertsBesideAnSmsOnlyContactAddTheUserAndKeepTheAlertTypes() throws Exception {
        signIn();
        // Clearing the first contact's email leaves it as an sms-only contact.
        com.evdelia.library.AppSession.getInstance().alertConfig.getWho().get(0).email = null;
        EnableAlertsActivity alerts = start(EnableAlertsActivity.class, new Intent().putExtra("sensor_id", "s1"));
        alerts.findViewById(R.id.txt_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaskedEditText) dialog.findViewById(R.id.alert_contact_sms)).setText("(555) 123-4567");
        dialog.findViewById(R.id.enable_text_alerts_button).performClick();
        await(() -> cloud.state.latest("portal1", "alert_cfg").contains("5551234567"));
        JsonObject config = JsonParser.parseString(cloud.state.latest("portal1", "alert_cfg")).getAsJsonObject();
        // The existing alert types are kept in order, and the signed-in user is appended as the
        // second contact with their email.
        assertEquals("[\"leak\",\"valveLowBatt\",\"sensorLowBatt\"]", config.getAsJsonArray("cfg").toString());
        assertEquals("ann@example.com", config.getAsJsonArray("who").get(1).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void testModeTellsTheUserWhenTheNameCannotBeSaved() throws Exception {
        signIn();
        // An unknown custom info id makes saving the name fail, which the screen must report with
        // a network error toast.
        com.evdelia.library.AppSession.getInstance().selectedHub.setCustomInfoRid("gone");
        start(TestModeActivity.class, new Intent().putExtra("sensor_id", "s3").putExtra("sensor_name", "Basement"));
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorThatNeverGetsWetFailsTheTestAfterThreeMinutes() throws Exception {
        signIn();
        ConfirmDetectionActivity confirm = start(ConfirmDetectionActivity.class,
                new Intent().putExtra("sensor_id", "s3").putExtra("sensor_name", "Basement"));
        // Advancing the looper 179 seconds stays inside the three-minute limit, so nothing starts.
        // Two more seconds pass 180, and the fail screen starts.
        ShadowLooper.idleMainLooper(179, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, Shadows.shadowOf(confirm).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(TestFailActivity.class.getName(), Shadows.shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertSetupIsOfferedUntilTheUserCanBeReached() throws Exception {
        signIn();
        Intent placed = new Intent().putExtra("sensor_id", "s1").putExtra("sensor_name", "Kitchen");
        FinishPlaceActivity first = start(FinishPlaceActivity.class, placed);
        first.findViewById(R.id.finish_later_button).performClick();
        assertEquals(CongratulationsActivity.class.getName(), Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Once push is enabled for the signed-in user, finishing later no longer leads to the
        // congratulations screen and the screen just finishes.
        com.lordevex.mobile.PrefsHelper.put(com.lordevex.mobile.PreferenceKeys.pushEnabledKey("ann@example.com"), true);
        FinishPlaceActivity again = start(FinishPlaceActivity.class, placed);
        again.findViewById(R.id.finish_later_button).performClick();
        assertEquals(null, Shadows.shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void sensorNotFoundLeadsBackToIdentifyingIt() throws Exception {
        signIn();
        Intent sensor = new Intent().putExtra("sensor_id", "s3").putExtra("sensor_name", "Basement");
        IdentifyActivity identify = start(IdentifyActivity.class, sensor);
        identify.findViewById(R.id.not_found_button).performClick();
        IdentifyFailActivity failed = start(IdentifyFailActivity.class, nextStarted(identify));
        failed.findViewById(R.id.retry_button).performClick();
        Intent retry = nextStarted(failed);
        // Retry restarts the flow at the damp cloth screen and passes the same sensor id along.
        assertEquals(NeedDampClothActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("s3", retry.getStringExtra("sensor_id"));
    }
}
