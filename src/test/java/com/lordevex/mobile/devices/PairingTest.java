/*
 * Drives the pairing flow from the home screen against the cloud set up by CloudTest, reading the
 * hub's pairing state straight from its latest system_status. Each screen is started from the
 * intent the previous one launched, so the order of clicks and starts follows the app's own
 * navigation. A second test checks that the first pairing screen simply closes on back when the
 * hub has no device requests id.
 */
package com.lordevex.mobile.devices;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.MainBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairingTest extends CloudTest {

    /**
     * Parses the latest system_status of the hub with this serial and returns gateway.pair_state.
     * The tests below expect 1 while pairing runs and 0 after it ends.
     */
    private int pairState() {
        return JsonParser.parseString(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "system_status"))
                .getAsJsonObject().getAsJsonObject("gateway").get("pair_state").getAsInt();
    }

    @Test
    public void pairingFromHomeAddsADeviceAndEndsPairing() throws Exception {
        MainBaseActivity main = signIn();
        main.findViewById(R.id.add_devices_button).performClick();
        SupplyPowerActivity power = start(SupplyPowerActivity.class, nextStarted(main));
        power.findViewById(R.id.next_button).performClick();
        WaitForPairingActivity waiting = start(WaitForPairingActivity.class, nextStarted(power));
        final Intent[] next = new Intent[1];
        // The waiting screen moves on only after polling sees the hub pairing. The launched intent
        // is captured in a one-element array because the lambda cannot assign a local.
        awaitPolled(() -> (next[0] = org.robolectric.Shadows.shadowOf(waiting).getNextStartedActivity()) != null);
        assertEquals(1, pairState());
        PairingButtonActivity button = start(PairingButtonActivity.class, next[0]);
        button.findViewById(R.id.next_button).performClick();
        PairingDevicesActivity devices = start(PairingDevicesActivity.class, nextStarted(button));
        awaitPolled(() -> ((TextView) devices.findViewById(R.id.device_total)).getText().length() > 0);
        // The expected texts follow from the cloud's hub data: 2 valves plus 4 sensors give the
        // total of 6.
        assertEquals("6 devices in your system", ((TextView) devices.findViewById(R.id.device_total)).getText().toString());
        assertEquals("2 valves + 4 sensors", ((TextView) devices.findViewById(R.id.device_count)).getText().toString());
        devices.findViewById(R.id.all_devices_paired_button).performClick();
        assertEquals(BeSureToTestActivity.class.getName(), nextStarted(devices).getComponent().getClassName());

        // Leaving the devices screen is what ends pairing. The await keeps polling the cloud until
        // pair_state reads 0.
        devices.onBackPressed();
        await(() -> pairState() == 0);
        assertEquals(0, pairState());
    }

    @Test
    public void pairingScreenClosesOnBackWhenTheHubTakesNoRequests() throws Exception {
        signIn();
        // With no device requests id the screen has nowhere to send a pairing request, so back is
        // expected only to finish it.
        com.evdelia.library.AppSession.getInstance().selectedHub.setDeviceRequestsRid(null);
        SupplyPowerActivity power = start(SupplyPowerActivity.class, null);
        power.onBackPressed();
        org.junit.Assert.assertTrue(power.isFinishing());
    }
}
