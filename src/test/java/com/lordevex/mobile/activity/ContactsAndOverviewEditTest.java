/*
 * Exercises the alert-contact editor and list, and the overview reordering screen, against the
 * cloud server that CloudTest provides. Each test acts through the views, advances the main
 * looper, then waits until the server's latest stored record shows the change, parsing that record
 * with Gson. One test instead changes the session's contact list directly and checks only what the
 * screen shows.
 */
package com.lordevex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.R;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndOverviewEditTest extends CloudTest {


    /**
     * Parses the latest alert_cfg record of portal1 and returns its who array. Each call reads
     * again, which is what an await condition needs in order to see new writes.
     */
    private JsonArray contacts() {
        return JsonParser.parseString(cloud.state.latest("portal1", "alert_cfg")).getAsJsonObject().getAsJsonArray("who");
    }

    /**
     * Returns the latest record under the given alias for the hub with serial 00:11:22:33:44:55,
     * parsed as a JSON object.
     */
    private JsonObject hubData(String alias) {
        return JsonParser.parseString(cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), alias)).getAsJsonObject();
    }

    @Test
    public void contactIsAddedThenDeleted() throws Exception {
        MainBaseActivity main = signIn();
        AlertContactEditActivity edit = start(AlertContactEditActivity.class, null);
        // A new contact starts with an empty form. Done and the email and SMS switches are
        // disabled, and the push switch is not shown.
        assertTrue(!edit.findViewById(R.id.done_button).isEnabled() && !edit.findViewById(R.id.email_switch).isEnabled()
                && !edit.findViewById(R.id.sms_switch).isEnabled() && !edit.findViewById(R.id.push_switch).isShown());
        ((EditText) edit.findViewById(R.id.alert_contact_name)).setText("Sam Roe");
        ((EditText) edit.findViewById(R.id.alert_contact_email)).setText("sam@example.com");
        ((EditText) edit.findViewById(R.id.alert_contact_sms)).setText("5551234567");
        edit.findViewById(R.id.done_button).performClick();
        // The seed holds one contact, so a count of 2 means the new one was stored, appended at
        // index 1.
        await(() -> contacts().size() == 2);
        assertEquals("sam@example.com", contacts().get(1).getAsJsonObject().get("email").getAsString());

        // Drawer row 2 opens the contact list, which now lists both contacts.
        main.navigationDrawer.selectItem(2, true);
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.contact_list);
        assertEquals(2, list.getCount());
        // The row is built from the adapter with no recycled view. Its delete control asks for
        // confirmation by the contact's name.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_contact_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Delete Sam Roe from the alert contacts?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The two-second advance lets any delayed main-thread work of the delete run before the
        // wait on the server.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> contacts().size() == 1);
        assertEquals(1, contacts().size());
    }

    @Test
    public void overviewEditRenamesAndMovesASensor() throws Exception {
        signIn();
        // Opened with no intent, the editor lists the valves, each with its sensors beneath it.
        OverviewEditActivity edit = start(OverviewEditActivity.class, null);
        DragSortListView list = edit.findViewById(R.id.overview_drag_list);
        // rows: Main Valve, Kitchen (its sensor), Garden Valve, Laundry, Basement
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking its views, since the test has no id for it.
        findEditText(dialog.getWindow().getDecorView()).setText("Utility Room");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> hubData("custom_info").toString().contains("Utility Room"));
        assertTrue(hubData("custom_info").toString().contains("\"name\":\"Utility Room\""));

        // Moving Basement from row 4 to row 2 puts it between Kitchen and Garden Valve, that is,
        // under Main Valve. device_cfg then lists s1 and s3 for the first valve and only s2 for
        // the second.
        list.moveItem(4, 2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> hubData("device_cfg").getAsJsonArray("valves").get(0).getAsJsonObject().getAsJsonArray("sensors").size() == 2);
        assertEquals("[\"s1\",\"s3\"]", hubData("device_cfg").getAsJsonArray("valves").get(0).getAsJsonObject().getAsJsonArray("sensors").toString());
        assertEquals("[\"s2\"]", hubData("device_cfg").getAsJsonArray("valves").get(1).getAsJsonObject().getAsJsonArray("sensors").toString());
    }

    /**
     * Depth-first search that returns the first EditText it meets, or null when the tree has none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void browsedContactOpensInTheEditorWhichChecksTheEmail() throws Exception {
        signIn();
        AlertContactsActivity browse = start(AlertContactsActivity.class, null);
        ListView list = browse.findViewById(R.id.contact_list);
        // The seed holds one alert contact, so the list has a single row.
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Clicking a row starts the editor, passing the row's position as an extra, which is read
        // back here as 0.
        Intent open = nextStarted(browse);
        assertEquals(0, open.getIntExtra("alert_contact_position", -1));
        ActivityController<AlertContactEditActivity> screen = Robolectric.buildActivity(AlertContactEditActivity.class, open).setup();
        AlertContactEditActivity edit = screen.get();
        EditText email = edit.findViewById(R.id.alert_contact_email);
        assertEquals("ann@example.com", email.getText().toString());
        ((EditText) edit.findViewById(R.id.alert_contact_name)).setText("Ann R.");
        // A pause and resume must keep the typed name, so resuming does not reload the form from
        // the stored contact.
        screen.pause().resume();
        assertEquals("Ann R.", ((EditText) edit.findViewById(R.id.alert_contact_name)).getText().toString());
        email.setText("not-an-email");
        // An invalid address sets an error on the field and disables done at once, without any
        // submit. A valid address clears the error back to null and enables done.
        assertEquals("Please enter a valid email address.", email.getError().toString());
        assertTrue(!edit.findViewById(R.id.done_button).isEnabled());
        email.setText("ann@example.org");
        assertEquals(null, email.getError());
        assertTrue(edit.findViewById(R.id.done_button).isEnabled());
        // Runs the rest of the lifecycle so this screen is torn down before the test ends.
        screen.pause().stop().destroy();
    }

    @Test
    public void addRowHidesAtFiveContacts() throws Exception {
        MainBaseActivity main = signIn();
        // Changes the session's list without the server, so only the on-screen count moves: 1
        // seeded plus 3 added makes 4.
        java.util.List<com.lordevex.mobile.component.WaxAlertContact> who = com.evdelia.library.AppSession.getInstance().alertConfig.getWho();
        for (int i = 0; i < 3; i++) {
            who.add(new com.lordevex.mobile.component.WaxAlertContact());
        }
        main.navigationDrawer.selectItem(2, true);
        ShadowLooper.idleMainLooper();
        // With four contacts, the add row is shown.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.alert_edit_contacts).getVisibility());
        who.add(new com.lordevex.mobile.component.WaxAlertContact());
        // Switching to row 0 and back rebuilds the alerts page so it counts the fifth contact, and
        // at five the add row is gone.
        main.navigationDrawer.selectItem(0, true);
        main.navigationDrawer.selectItem(2, true);
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.GONE, main.findViewById(R.id.alert_edit_contacts).getVisibility());
    }
}
