/*
 * Checks small behaviours of the device model classes and a settings row under Robolectric. The
 * tests cover update taking the newer config, a hub's request ids surviving a Parcel round trip,
 * zero defaults when reports or versions are missing, and Gson parsing that skips unknown fields.
 * Each test builds its objects directly, with no cloud or activity, so the tests share no state.
 */
package com.lordevex.mobile.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordevex.mobile.R;
import com.lordevex.mobile.settings.SettingsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * Builds a minimal config with an empty sensor list, so the device constructors get a non-null
     * list. Id and mode are the only fields the tests vary.
     */
    private static DeviceConfig config(String id, int mode) {
        DeviceConfig config = new DeviceConfig();
        config.setId(id);
        config.setM(mode);
        config.setSensors(Collections.<String>emptyList());
        return config;
    }

    @Test
    public void updateTakesTheIncomingDeviceConfig() {
        WaxSensor sensor = new WaxSensor(config("s1", 0));
        // The incoming sensor carries mode 1 while the original had 0. Reading 1 afterwards shows
        // that update took the incoming config rather than keeping its own.
        sensor.update(new WaxSensor(config("s1", 1)));
        assertEquals(1, sensor.getMode());
        WaxValve valve = new WaxValve(config("v1", 0));
        DeviceConfig newer = config("v1", 0);
        newer.setFwv("2.0");
        valve.update(new WaxValve(newer));
        assertEquals("2.0", valve.getDeviceConfig().getFwv());
    }

    @Test
    public void hubKeepsItsPushRidsThroughAParcel() {
        WaxHub hub = new WaxHub();
        hub.setAppPushSubscribeRid("sub-rid");
        hub.setAppPushRemoveRid("remove-rid");
        hub.setNestClearDataRid("clear-rid");
        Parcel parcel = Parcel.obtain();
        hub.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or CREATOR would start reading
        // at the end of what was just written.
        parcel.setDataPosition(0);
        WaxHub copy = WaxHub.CREATOR.createFromParcel(parcel);
        // The copy is built before recycle, so the asserts below only read the copy.
        parcel.recycle();
        assertEquals("sub-rid", copy.getAppPushSubscribeRid());
        assertEquals("remove-rid", copy.getAppPushRemoveRid());
        assertEquals("clear-rid", copy.getNestClearDataRid());
    }

    @Test
    public void devicesWithoutReportsOrVersionsGiveDefaults() {
        assertFalse(new WaxSensor(config("s1", 0)).isTemperatureSupported());
        WaxHub hub = new WaxHub();
        // An empty device and an empty config model a hub that never reported versions. Both
        // decimal version getters are expected to give 0 in that case.
        hub.setWaxDevice(new WaxDevice());
        hub.setDeviceConfig(new WaxDeviceConfig());
        assertEquals(0, hub.getFirmwareVersionAsDecimal());
        assertEquals(0, hub.getHardwareVersionAsDecimal());
    }

    @Test
    public void settingsRowMadeInCodeShowsItsLabel() {
        SettingsItem row = new SettingsItem(RuntimeEnvironment.getApplication());
        row.setText("Units");
        // The label is looked up by its id inside a row built with only a Context, so the row must
        // set up its own label view.
        assertEquals("Units", ((TextView) row.findViewById(R.id.settings_item_label)).getText().toString());
    }

    @Test
    public void requestsWithAnExtraFieldStillParse() {
        Gson gson = new Gson();
        // The unknown field holds an object with an array in the first request and a boolean in
        // the second. Parsing must skip it whatever its shape and still fill the known fields.
        WaxDeviceRequest.GatewayAction gateway = gson.fromJson(
                "{\"id\":\"gateway\",\"extra\":{\"a\":[1]},\"action\":\"activatePairing\"}", WaxDeviceRequest.GatewayAction.class);
        assertEquals("activatePairing", gateway.getAction());
        WaxDeviceRequest.SetSensorsAction set = gson.fromJson(
                "{\"id\":\"v1\",\"extra\":true,\"set\":[\"s1\"]}", WaxDeviceRequest.SetSensorsAction.class);
        assertEquals(Collections.singletonList("s1"), set.getSet());
    }
}
