/*
 * Tests valve control and alert settings from the main screen: a confirmed close request, a
 * dismissed one, and alert switches written to the portal's alert config. Changes go through the
 * views; then the main looper is advanced and the test waits until the cloud server's latest
 * system_status or alert_cfg record reflects them. The close test also runs TraceService once by
 * hand to watch the session reload its hubs.
 */
package com.lordevex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.R;
import com.lordevex.mobile.TraceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ValvesAndAlertsTest extends CloudTest {


    private JsonObject hubStatus() {
        return JsonParser.parseString(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "system_status")).getAsJsonObject();
    }

    private JsonObject alertConfig() {
        return JsonParser.parseString(cloud.state.latest("portal1", "alert_cfg")).getAsJsonObject();
    }

    /**
     * Builds each home list row from the adapter and returns the first whose valve_name reads Main
     * Valve. Rows without that view, such as sensor rows, are skipped, and null means no row
     * matched.
     */
    private static View mainValveRow(MainBaseActivity main) {
        ListView list = main.findViewById(R.id.sensor_list);
        for (int i = 0; i < list.getCount(); i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            TextView name = candidate.findViewById(R.id.valve_name);
            if (name != null && "Main Valve".equals(name.getText().toString())) {
                return candidate;
            }
        }
        return null;
    }

    @Test
    public void closingAValveWritesTheRequestAndTheHubClosesIt() throws Exception {
        MainBaseActivity main = signIn();
        View row = mainValveRow(main);
        ((RadioButton) row.findViewById(R.id.valve_close_button)).setChecked(true);
        // Checking the close button does not act at once; it raises a confirmation dialog that
        // names the valve.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to close Main Valve?", dialogMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<String> services = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so this loop drains every service
        // started so far, in order.
        for (Intent service; (service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(TraceService.class.getName()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Valve 0 is Main Valve on the server. The second valve must stay open, which shows that
        // only the requested valve closed.
        await(() -> "closed".equals(hubStatus().getAsJsonArray("valves").get(0).getAsJsonObject().get("state").getAsString()));
        assertEquals("closed", hubStatus().getAsJsonArray("valves").get(0).getAsJsonObject().get("state").getAsString());
        assertEquals("open", hubStatus().getAsJsonArray("valves").get(1).getAsJsonObject().get("state").getAsString());
        // The current list object is kept so the wait below can tell, by identity, when a reload
        // has put a new list in its place.
        List<?> loaded = AppSession.getInstance().hubs;
        // Runs the trace service directly with start id 1. After the reload it causes, the
        // selected hub is no longer tracing.
        Robolectric.buildService(TraceService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> AppSession.getInstance().hubs != loaded);
        assertFalse(AppSession.getInstance().selectedHub.isInTracing());
    }

    @Test
    public void dismissingTheValveDialogGivesTheRowBack() throws Exception {
        View row = mainValveRow(signIn());
        ((RadioButton) row.findViewById(R.id.valve_close_button)).setChecked(true);
        // The row is disabled while the confirmation is pending and enabled again once the dialog
        // is cancelled.
        assertFalse(row.isEnabled());
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(row.isEnabled());
    }

    @Test
    public void alertSwitchesWriteTheConfigOnceSettled() throws Exception {
        MainBaseActivity main = signIn();
        // Drawer row 2 is the alerts page.
        main.navigationDrawer.selectItem(2, true);
        ShadowLooper.idleMainLooper();
        ((CompoundButton) main.findViewById(R.id.valve_connectivity_alert_switch)).setChecked(true);
        ((CompoundButton) main.findViewById(R.id.leak_alert_switch)).setChecked(false);
        // Both switches change before the looper moves, and the awaited record must show both
        // changes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> alertConfig().getAsJsonArray("cfg").toString().contains("valveConn"));
        String cfg = alertConfig().getAsJsonArray("cfg").toString();
        assertTrue(cfg, cfg.contains("valveConn"));
        // Matching the quoted name checks for the leak entry itself, not for a longer key that
        // merely contains the word.
        assertFalse(cfg, cfg.contains("\"leak\""));
    }
}
