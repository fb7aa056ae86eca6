/*
 * Tests the thermostat screens against a realtime server that answers the thermostat API and also
 * hands other HTTP requests to the cloud's router, all on one base URL set as a system property.
 * Preferences are set with PrefsHelper and checked with Hawk, and Hawk's entries are deleted after
 * each test. The tests cover the sign-in web page, the home card, switching thermostats off on a
 * leak, an unknown token, a long thermostat list, the settings screen, the away warning, and the
 * emergency contact call.
 */
package com.lordevex.mobile.nest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdelia.library.api.ServiceGenerator;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.MainBaseActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.nest.NestService;
import standin.realtime.RealtimeServer;

@RunWith(RobolectricTestRunner.class)
public class ThermostatTest extends CloudTest {

    private RealtimeServer realtime;
    private NestService nest;

    /** The realtime and thermostat stand-ins in front of the cloud one, on one base URL. */
    @Before
    public void startThermostatService() throws Exception {
        realtime = RealtimeServer.start(0, Collections.<String>emptyList());
        nest = NestService.attach(realtime);
        // Adding the cloud's router as an HTTP handler lets the app's cloud calls reach it through
        // the realtime server's URL set below.
        realtime.addHttpHandler(cloud::route);
        // This runs in @Before, so the property is in place before any test signs in or builds a
        // client.
        System.setProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY, realtime.url());
    }

    @After
    public void stopThermostatService() throws Exception {
        realtime.stop();
        // Deleting everything in Hawk keeps tokens and selections from carrying into the next
        // test.
        Hawk.deleteAll();
    }


    @Test
    public void signInPageGivesTheTokenThatIsStoredAndPushedToTheHub() throws Exception {
        signIn();
        NestAuthActivity auth = start(NestAuthActivity.class, null);
        WebView page = auth.findViewById(R.id.works_with_nest_webview);
        // Calling the web client's URL override with the post-auth address and a code acts like
        // the page redirect. The screen then finishes with the token stored and pushed to the
        // hub's nest_auth_token source.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, realtime.url() + "/postauth?code=granted");
        await(auth::isFinishing);
        assertEquals("nest-access-1", Hawk.get("NEST_AUTH_ACCESS_TOKEN"));
        await(() -> "nest-access-1".equals(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "nest_auth_token")));
        assertEquals("nest-access-1", cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "nest_auth_token"));
    }

    @Test
    public void homeShowsTheLinkedThermostat() throws Exception {
        // A granted token and chosen ids are stored before sign-in so the home screen can show the
        // thermostat card.
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", nest.grantToken());
        PrefsHelper.put("NEST_STRUCTURE_ID", "st1");
        PrefsHelper.put("NEST_THERMOSTAT_ID", "t1");
        MainBaseActivity main = signIn();
        await(() -> ((TextView) main.findViewById(R.id.thermostat_name)).getText().length() > 0);
        assertEquals("Hallway", ((TextView) main.findViewById(R.id.thermostat_name)).getText().toString());
        assertEquals(true, ((TextView) main.findViewById(R.id.thermostat_temp)).getText().toString().contains("70"));

        View card = main.findViewById(R.id.thermostat_name);
        // Walks up the view parents from the name label to the enclosing ThermostatView.
        while (!(card instanceof ThermostatView)) {
            card = (View) card.getParent();
        }
        ((ViewGroup) card.getParent()).removeView(card);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("THERMOSTAT_UPDATE").putExtra("THERMOSTAT_UPDATE_NAME", "Gone"));
        ShadowLooper.idleMainLooper();
        assertEquals("Hallway", ((TextView) card.findViewById(R.id.thermostat_name)).getText().toString());
    }

    @Test
    public void leakOnAnHvacSensorTurnsOnlineThermostatsOff() throws Exception {
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", nest.grantToken());
        PrefsHelper.put("NEST_STRUCTURE_ID", "st1");
        signIn();
        NestLeakActivity leak = start(NestLeakActivity.class, new Intent().putExtra("sensor_name", "Furnace"));
        leak.findViewById(R.id.turn_off_hvac_button).performClick();
        // Only t1 is expected to be switched off, while t2 keeps its cool mode.
        await(() -> "off".equals(realtime.get("devices/thermostats/t1/hvac_mode").getAsString()));
        assertEquals("off", realtime.get("devices/thermostats/t1/hvac_mode").getAsString());
        assertEquals("cool", realtime.get("devices/thermostats/t2/hvac_mode").getAsString());
        await(leak::isFinishing);
        assertEquals(true, leak.isFinishing());
    }

    @Test
    public void unknownAccessTokenMarksTheAuthFailure() throws Exception {
        // A token the service does not know should make fetchAll record NEST_AUTH_FAILURE. The
        // callback here ignores every outcome because only that key is checked.
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", "forged");
        new NestApi().fetchAll(new NestCallback() {
            @Override
            public void onSuccess(org.json.JSONObject json) {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onUnauthorized() {
            }
        });
        await(() -> PrefsHelper.hasKey("NEST_AUTH_FAILURE"));
        assertEquals(true, PrefsHelper.hasKey("NEST_AUTH_FAILURE"));
    }

    @Test
    public void thermostatFarDownTheListIsChosen() throws Exception {
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        // Thirty thermostats are listed under the structure, so the last one sits at index 29.
        // Clicking it must store t30, not an id from the first rows.
        for (int i = 1; i <= 30; i++) {
            ids.add("t" + i);
            realtime.set("devices/thermostats/t" + i, com.google.gson.JsonParser.parseString("{\"device_id\":\"t" + i
                    + "\",\"name\":\"Room " + i + "\",\"hvac_mode\":\"heat\",\"is_online\":true,\"ambient_temperature_f\":70}"));
        }
        realtime.set("structures/st1/thermostats", ids);
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", nest.grantToken());
        PrefsHelper.put("NEST_STRUCTURE_ID", "st1");
        NestSelectThermostatActivity thermostats = start(NestSelectThermostatActivity.class, null);
        android.widget.ListView list = thermostats.findViewById(R.id.thermostat_list);
        await(() -> list.getCount() == 30);
        list.performItemClick(list.getAdapter().getView(29, null, list), 29, 29);
        assertEquals("t30", Hawk.get("NEST_THERMOSTAT_ID"));
    }

    @Test
    public void settingsChooseStructureAndThermostatSwitchAwayAlertsAndDisconnect() throws Exception {
        String token = nest.grantToken();
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", token);
        signIn();
        NestSettingsActivity settings = start(NestSettingsActivity.class, null);
        settings.findViewById(R.id.structure_layout).performClick();
        NestSelectStructureActivity structures = start(NestSelectStructureActivity.class, nextStarted(settings));
        android.widget.ListView list = structures.findViewById(R.id.structure_list);
        await(() -> list.getCount() > 0);
        // Picking the first structure stores both its id and its name. The thermostat choice below
        // works the same way.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(() -> "st1".equals(Hawk.get("NEST_STRUCTURE_ID")));
        assertEquals("Home", Hawk.get("NEST_STRUCTURE_NAME"));

        settings.findViewById(R.id.thermostat_layout).performClick();
        NestSelectThermostatActivity thermostats = start(NestSelectThermostatActivity.class, nextStarted(settings));
        android.widget.ListView tlist = thermostats.findViewById(R.id.thermostat_list);
        await(() -> tlist.getCount() > 0);
        tlist.performItemClick(tlist.getAdapter().getView(0, null, tlist), 0, 0);
        await(() -> "t1".equals(Hawk.get("NEST_THERMOSTAT_ID")));
        assertEquals("Hallway", Hawk.get("NEST_THERMOSTAT_NAME"));

        ((android.widget.CompoundButton) settings.findViewById(R.id.away_switch)).setChecked(true);
        await(() -> "1".equals(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "nest_away_notification_enabled")));
        assertEquals("1", cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "nest_away_notification_enabled"));

        settings.findViewById(R.id.nest_disconnect_button).performClick();
        assertEquals(null, Hawk.get("NEST_AUTH_ACCESS_TOKEN"));
        // Disconnect clears the stored token at once, but the service only refuses the old token
        // later. The test therefore waits until it answers 401.
        await(() -> nest.handle("GET", "/", null, "Bearer " + token, "").status == 401);
        assertEquals(401, nest.handle("GET", "/", null, "Bearer " + token, "").status);
    }

    @Test
    public void awayWarningClosesTheMainValve() throws Exception {
        signIn();
        NestAwayWarningActivity warning = start(NestAwayWarningActivity.class, new Intent().putExtra("structure_name", "Home"));
        // The structure name from the intent extra appears in the warning text, and the close
        // button must leave system_status showing the valve closed.
        assertEquals(true, ((TextView) warning.findViewById(R.id.main_text)).getText().toString().contains("nobody is at Home"));
        warning.findViewById(R.id.close_button).performClick();
        await(() -> cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "system_status").contains("\"state\":\"closed\""));
        assertEquals(true, cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), "system_status").contains("\"state\":\"closed\""));
    }

    /** Wets a sensor on the stand-in and lets Home's polling see it. */
    private void leakOn(MainBaseActivity main, String sensorId) throws Exception {
        cloud.state.wetSensor(cloud.state.hubBySn("00:11:22:33:44:55"), sensorId, true);
        // Polls until the session's hub reports the sensor as leaking, which is when the home
        // screen can react.
        awaitPolled(() -> "leaking".equals(com.evdelia.library.AppSession.getInstance().selectedHub.getSensorById(sensorId).getState()));
    }

    @Test
    public void leakWhileAwayOffersToCallTheEmergencyContact() throws Exception {
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", nest.grantToken());
        PrefsHelper.put("NEST_STRUCTURE_ID", "st1");
        PrefsHelper.put("NEST_EMERGENCY_CONTACT_NAME", "Neighbor");
        PrefsHelper.put("NEST_EMERGENCY_CONTACT_PHONE", "5550001111");
        // Marking the structure away is what makes a leak offer a call to the stored emergency
        // contact.
        realtime.set("structures/st1/away", new com.google.gson.JsonPrimitive("away"));
        MainBaseActivity main = signIn();
        leakOn(main, "s1");
        await(() -> dialogMessage() != null && dialogMessage().contains("Call your emergency contact"));
        assertEquals(true, dialogMessage().contains("Nest Home is away"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.call_button).performClick();
        Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until the dial one.
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) {
            dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("tel:5550001111", dial.getDataString());
    }

    @Test
    public void leakAtHomeOffersNoCall() throws Exception {
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", nest.grantToken());
        PrefsHelper.put("NEST_STRUCTURE_ID", "st1");
        PrefsHelper.put("NEST_EMERGENCY_CONTACT_PHONE", "5550001111");
        MainBaseActivity main = signIn();
        leakOn(main, "s1");
        // Five rounds of running services, advancing the looper a second and sleeping give polling
        // several chances to show a dialog. With the structure not away, none should appear.
        for (int poll = 0; poll < 5; poll++) {
            runServices();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertEquals(null, dialogMessage());
    }

    @Test
    public void emergencyContactIsSavedAndAnHvacHubWarnsBeforeDisconnecting() throws Exception {
        String token = nest.grantToken();
        PrefsHelper.put("NEST_AUTH_ACCESS_TOKEN", token);
        MainBaseActivity main = signIn();
        NestEmergencyContactActivity contact = start(NestEmergencyContactActivity.class, null);
        ((TextView) contact.findViewById(R.id.alert_contact_name)).setText("Neighbor");
        ((TextView) contact.findViewById(R.id.alert_contact_number)).setText("5550001111");
        contact.findViewById(R.id.save_contact).performClick();
        assertEquals("5550001111", Hawk.get("NEST_EMERGENCY_CONTACT_PHONE"));

        String requests = com.evdelia.library.AppSession.getInstance().selectedHub.getDeviceRequestsRid();
        // Writing setHVACMode for s2 to the hub's request source makes the hub report an HVAC
        // sensor once polled.
        ServiceGenerator.getRestService().writeDataSource(requests, "{\"sensor\":{\"id\":\"s2\",\"action\":\"setHVACMode\"}}");
        awaitPolled(() -> com.evdelia.library.AppSession.getInstance().selectedHub.hasHvacSensor());
        NestSettingsActivity settings = start(NestSettingsActivity.class, null);
        settings.findViewById(R.id.nest_disconnect_button).performClick();
        NestHvacWarningActivity warning = start(NestHvacWarningActivity.class, nextStarted(settings));
        // With an HVAC sensor, disconnect first opens a warning and keeps the token. The token is
        // removed only when the warning's disconnect button is pressed.
        assertEquals(token, Hawk.get("NEST_AUTH_ACCESS_TOKEN"));
        warning.findViewById(R.id.disconnect_button).performClick();
        assertEquals(null, Hawk.get("NEST_AUTH_ACCESS_TOKEN"));
    }
}
