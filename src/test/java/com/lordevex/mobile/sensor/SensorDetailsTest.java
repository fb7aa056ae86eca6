/*
 * Robolectric tests of the sensor detail screen against the test cloud. sensorConfig parses the
 * hub's latest "device_cfg" JSON and picks the sensor by id from its "sensors" array. Each change
 * is asserted both there and in AppSession's selected hub, so both must be updated. Mode change
 * and deletion go through a confirm dialog and then a waiting activity that the test starts
 * itself; renaming goes through RenameSensor, and a missing selected hub must leave the header
 * blank.
 */
package com.lordevex.mobile.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.devices.WaitForDeleteSensorActivity;
import com.lordevex.mobile.devices.WaitForModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SensorDetailsTest extends CloudTest {


    /**
     * Returns null when no entry has the id, which is how deletion is asserted; every entry must
     * carry an "id" member, since a missing one makes get return null and getAsString throw.
     */
    private JsonObject sensorConfig(String id) {
        JsonObject config = JsonParser.parseString(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "device_cfg")).getAsJsonObject();
        for (com.google.gson.JsonElement sensor : config.getAsJsonArray("sensors")) {
            if (sensor.getAsJsonObject().get("id").getAsString().equals(id)) {
                return sensor.getAsJsonObject();
            }
        }
        return null;
    }

    private SensorDetails details(String id) {
        return start(SensorDetails.class, new Intent().putExtra("sensor_id", id));
    }

    @Test
    public void detailsShowTheSensorInTheChosenUnitAndChangeItsMode() throws Exception {
        signIn();
        // Set before the screen starts; the temperature check only looks for the digits 19, so the
        // unit suffix and decimals don't matter.
        PrefsHelper.put("TEMP_IN_CELSIUS", true);
        SensorDetails sensor = details("s2");
        assertEquals("Laundry", ((TextView) sensor.findViewById(R.id.header_text)).getText().toString());
        assertEquals(View.VISIBLE, sensor.findViewById(R.id.detect_check).getVisibility());
        assertEquals(true, ((TextView) sensor.findViewById(R.id.temp_data)).getText().toString().contains("19"));

        sensor.findViewById(R.id.protect_layout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog click posted to the main thread before the test picks up the intent
        // the screen started.
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities without launching them, so the test starts the
        // waiting screen itself with that intent and polls until it finishes.
        WaitForModeActivity wait = start(WaitForModeActivity.class, nextStarted(sensor));
        awaitPolled(wait::isFinishing);
        // After the confirm, mode "m" reads 0 in both the cloud's config and the session.
        assertEquals(0, sensorConfig("s2").get("m").getAsInt());
        assertEquals(0, AppSession.getInstance().selectedHub.getSensorById("s2").getMode());
    }

    @Test
    public void detailsOpenWithoutASelectedHub() throws Exception {
        signIn();
        // Cleared after sign-in; the screen must still open, showing an empty header instead of
        // the sensor name.
        AppSession.getInstance().selectedHub = null;
        assertEquals("", ((TextView) details("s2").findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void sensorIsRenamedAndDeleted() throws Exception {
        signIn();
        SensorDetails sensor = details("s3");
        sensor.findViewById(R.id.rename_button).performClick();
        RenameSensor rename = start(RenameSensor.class, nextStarted(sensor));
        ((EditText) rename.findViewById(R.id.sensor_name_edit)).setText("Crawl Space");
        rename.findViewById(R.id.done_button).performClick();
        // Waits until the hub's "custom_info" value contains the new name, then expects the
        // session's sensor to carry it too.
        await(() -> cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "custom_info").contains("Crawl Space"));
        assertEquals("Crawl Space", AppSession.getInstance().selectedHub.getSensorById("s3").getName());

        sensor.findViewById(R.id.delete_sensor_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        WaitForDeleteSensorActivity delete = start(WaitForDeleteSensorActivity.class, nextStarted(sensor));
        awaitPolled(delete::isFinishing);
        // Deletion counts only once the sensor is gone from both the cloud's sensor list and the
        // selected hub.
        assertNull(sensorConfig("s3"));
        assertNull(AppSession.getInstance().selectedHub.getSensorById("s3"));
    }
}
