/*
 * Tests HubLoadTask against the seeded server data. It checks that a load fills the session's
 * selected hub and alert config, and that a missing alert config is created on the server. It
 * checks that a failed load posts the flag off, and that a newly paired sensor gets its default
 * name written back. load() runs a task the same way the app does and waits for the next
 * ToggleFlag in the inherited flags list, so every test that calls load() waits for the load to
 * finish.
 */
package com.lordevex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.ServiceGenerator;
import com.google.gson.JsonParser;
import com.lordevex.mobile.component.WaxHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class HubLoadTaskTest extends SessionTest {

    /** Runs one load as the app does and waits for its flag. */
    private ToggleFlag load() throws Exception {
        // The flag count is noted first, so the wait ends on the flag this load posts and not on
        // an earlier one.
        int before = flags.size();
        com.evdelia.library.async.TaskExecutor.runTask(new HubLoadTask(RuntimeEnvironment.getApplication()));
        // Waits up to 400 × 25 ms, about 10 s, idling the main looper, since the flag is posted
        // there.
        for (int i = 0; i < 400 && flags.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return flags.get(flags.size() - 1);
    }

    @Test
    public void loadsTheSeededHubIntoTheSession() throws Exception {
        load();
        AppSession session = AppSession.getInstance();
        WaxHub hub = session.selectedHub;
        assertNotNull(hub);
        assertEquals("Ann's Hub", hub.getName());
        // The counts match the seed data: 2 valves, 3 sensors and one alert recipient.
        assertEquals(2, hub.getValves().size());
        assertEquals(3, hub.getSensors().size());
        assertEquals(1, session.alertConfig.getWho().size());
        assertTrue(flags.get(flags.size() - 1).enabled);
    }

    @Test
    public void createsTheAlertConfigWhenThePortalHasNone() throws Exception {
        // With the alias removed, the portal has no alert_cfg, so the load must create one.
        cloud.state.unmapAlias("portal1", "alert_cfg");
        load();
        assertEquals(3, AppSession.getInstance().alertConfig.getCfg().size());
        // The config is checked in two places: the session holds 3 entries, and the server's
        // latest alert_cfg value holds the same 3 in its cfg array.
        assertEquals(3, JsonParser.parseString(cloud.state.latest("portal1", "alert_cfg"))
                .getAsJsonObject().getAsJsonArray("cfg").size());
    }

    @Test
    public void timeRangeReadReachesItsCallback() throws Exception {
        load();
        final List<List<String>> rows = new ArrayList<>();
        // Both time-range arguments are null. A failure is ignored, so a failed read shows only as
        // the await timing out and rows.get(0) failing.
        ServiceGenerator.getRestService().getDataSourceData(AppSession.getInstance().selectedHub.getCustomInfoRid(), null, null,
                new Callback<ArrayList<List<String>>>() {
                    @Override
                    public void success(ArrayList<List<String>> data, Response response) {
                        rows.addAll(data);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        await(() -> !rows.isEmpty());
        // Column 1 of the first row holds the hub's custom info, which includes its name.
        assertTrue(rows.get(0).get(1).contains("Ann's Hub"));
    }

    @Test
    public void failedLoadPostsTheFlagOff() throws Exception {
        // The server refuses the stale token, so the load ends in failure and its flag carries
        // false.
        AppSession.getInstance().token = "stale";
        assertTrue(!load().enabled);
    }

    @Test
    public void newSensorGetsTheDefaultNameWrittenBack() throws Exception {
        load();
        String requests = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
        // A pairing request written to the hub's requests data source makes the server add a
        // sensor before the next load.
        ServiceGenerator.getRestService().writeDataSource(requests, "{\"gateway\":{\"id\":\"gateway\",\"action\":\"activatePairing\"}}");
        load();
        WaxHub hub = AppSession.getInstance().selectedHub;
        assertEquals(4, hub.getSensors().size());
        // The new sensor is fourth in the list, and the load gives it the default name "Sensor".
        assertEquals("Sensor", hub.getSensors().get(3).getName());
        // The hub is found by its serial, and its latest custom_info must now contain the name
        // that was written back.
        String customInfo = cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "custom_info");
        assertTrue(customInfo, customInfo.contains("\"name\":\"Sensor\""));
    }
}
