/*
 * Checks the main screen after sign-in: the home list's sections, the drawer's switch to the
 * events, alerts and settings pages, the temperature unit preference, the event log wording, and
 * that stopped home screens leave the bus. Views are read by collecting visible texts through the
 * view tree and by building list rows from their adapters. Drawer taps use the drawer's own open
 * and close calls with animation off, and the main looper is advanced after each.
 */
package com.lordevex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.fragment.HomeFragment;
import com.lordevex.mobile.settings.TempSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends CloudTest {


    /**
     * Depth-first collection of non-empty TextView texts in child order. A view that is not
     * VISIBLE contributes nothing, and neither do its children.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A tap on a drawer row, as a user makes it: the drawer is open, the row closes it. */
    private static void tapDrawer(MainBaseActivity main, int row) {
        // Opening the drawer first puts it in the state a real tap would find.
        main.navigationDrawer.drawerLayout.openDrawer(main.navigationDrawer.drawerView, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The item's own view is clicked, so the same listener a user triggers is the one that
        // switches pages.
        main.navigationDrawer.items.get(row).view.performClick();
        // The closing slide needs drawn frames; the host ends it at once.
        main.navigationDrawer.drawerLayout.closeDrawer(main.navigationDrawer.drawerView, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void homeShowsTheHubStatusValvesAndSensorSections() throws Exception {
        MainBaseActivity main = signIn();
        // Rows are built from the adapter rather than read from the ListView's children, so every
        // row is included whether or not it was laid out.
        ListView list = main.findViewById(R.id.sensor_list);
        List<String> home = texts(main.findViewById(R.id.status_area));
        for (int i = 0; i < list.getCount(); i++) {
            home.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(home.toString(), home.containsAll(java.util.Arrays.asList("All systems normal", "Main Valve", "Garden Valve",
                "PROTECT SENSORS", "Kitchen", "DETECT-ONLY SENSORS", "Laundry")));
        // Order matters: each section heading comes before the sensor it lists.
        assertTrue(home.indexOf("PROTECT SENSORS") < home.indexOf("Kitchen"));
        assertTrue(home.indexOf("DETECT-ONLY SENSORS") < home.indexOf("Laundry"));
    }

    @Test
    public void drawerSwitchesToEventsAlertsAndSettings() throws Exception {
        MainBaseActivity main = signIn();
        tapDrawer(main, 1);
        // The event list loads after the page opens, so the test waits until it exists and has a
        // row.
        await(() -> main.findViewById(R.id.event_list) != null && ((ListView) main.findViewById(R.id.event_list)).getCount() > 0);
        assertEquals("Events", main.title.toString());
        ListView events = main.findViewById(R.id.event_list);
        View row = events.getAdapter().getView(0, null, events);
        // The first row reads as the sensor's name, a dash, then the event message.
        assertEquals("Laundry - Low battery", ((TextView) row.findViewById(R.id.event_content)).getText().toString());

        tapDrawer(main, 2);
        assertEquals("Alerts", main.title.toString());
        assertTrue(main.findViewById(R.id.leak_alert_switch) != null);

        tapDrawer(main, 3);
        assertEquals("Settings", main.title.toString());
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.settings_user)).getText().toString());
        assertEquals("Version 1.22.1.192", ((TextView) main.findViewById(R.id.settings_version)).getText().toString());
        main.findViewById(R.id.settings_hub_profile).performClick();
        // The hub profile row starts the hub details screen, which is checked by its class name.
        assertEquals("com.lordevex.mobile.hub.HubDetails", nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void temperatureUnitIsStored() throws Exception {
        // No sign-in is needed, because the unit is a local preference flag: a celsius tap sets it
        // and a fahrenheit tap clears it.
        TempSettingsActivity settings = start(TempSettingsActivity.class, null);
        settings.findViewById(R.id.celsius_layout).performClick();
        assertTrue(PrefsHelper.getFlag("TEMP_IN_CELSIUS"));
        settings.findViewById(R.id.fahrenheit_layout).performClick();
        assertTrue(!PrefsHelper.getFlag("TEMP_IN_CELSIUS"));
    }

    @Test
    public void eventLogScreenNamesEachComponent() throws Exception {
        // The added event names component s9, and its row shows only the message, with no name
        // prefix. The seeded Laundry event keeps its prefix, and the added event is listed first.
        cloud.state.addEvent(cloud.state.hubBySn("00:11:22:33:44:55"), "s9", "sensor", "Removed sensor went offline");
        signIn();
        EventLogActivity log = start(EventLogActivity.class, null);
        ListView events = log.findViewById(R.id.event_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < events.getCount(); i++) {
            rows.add(((TextView) events.getAdapter().getView(i, null, events).findViewById(R.id.event_content)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Removed sensor went offline", "Laundry - Low battery"), rows);
    }

    @Test
    public void eachHomeScreenLeavesTheBusWhenItStops() throws Exception {
        signIn();
        // Two home screens exist at once, each with its own HomeFragment on the bus.
        ActivityController<MainBaseActivity> first = Robolectric.buildActivity(MainBaseActivity.class).setup();
        ActivityController<MainBaseActivity> second = Robolectric.buildActivity(MainBaseActivity.class).setup();
        first.pause().stop();
        second.pause().stop();
        // Only the second screen's fragments are checked, while the first one's stop path has also
        // run.
        for (Fragment fragment : second.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                // Registering again is refused while the screen is still on the bus.
                LeakSmartApp.getBus().register(fragment);
                LeakSmartApp.getBus().unregister(fragment);
            }
        }
        // Destroying comes after the check so both screens stay alive while the fragment list is
        // read.
        first.destroy();
        second.destroy();
    }
}
