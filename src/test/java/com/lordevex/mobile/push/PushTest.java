/*
 * Robolectric tests of push setup, checked against values the test cloud records for one hub and
 * against a push delivered through RxGcm. Turning push on in the alert contact editor must record
 * "app_push_subscribe" as the instance id, a comma and the GCM token for the default sender.
 * Declining on the enable-alerts dialog must record "app_push_remove" as the bare id. A delivered
 * message must show only once an account exists and the push flag is on.
 */
package com.lordevex.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.evdelia.library.util.AppPrefs;
import com.google.android.gms.iid.InstanceID;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.AlertContactEditActivity;
import com.lordevex.mobile.activity.SplashActivity;
import com.lordevex.mobile.devices.EnableAlertsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import rx_gcm.internal.RxGcm;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends CloudTest {


    /**
     * All reads target one fixed hub; null means nothing is recorded under the alias yet, which is
     * what the await predicates wait past.
     */
    private String latest(String alias) {
        return cloud.state.latest(cloud.state.hubBySn("00:11:22:33:44:55"), alias);
    }

    @Test
    public void pushSwitchSubscribesAndDecliningRemoves() throws Exception {
        signIn();
        AlertContactEditActivity edit = start(AlertContactEditActivity.class, new Intent().putExtra("alert_contact_position", 0));
        ((CompoundButton) edit.findViewById(R.id.push_switch)).setChecked(true);
        await(() -> latest("app_push_subscribe") != null);
        InstanceID iid = InstanceID.getInstance(RuntimeEnvironment.getApplication());
        // The stub InstanceID keeps its id in preferences, and with no deleteToken call the
        // token's generation stays 0, so for an id a1b2c3d4e5f the expected value is
        // "a1b2c3d4e5f,a1b2c3d4e5f:<sender>:GCM:0".
        assertEquals(iid.getId() + "," + iid.getToken(RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId), "GCM"),
                latest("app_push_subscribe"));

        EnableAlertsActivity alerts = start(EnableAlertsActivity.class, null);
        alerts.findViewById(R.id.push_button).performClick();
        // Not now on the dialog opened by the push button is the decline path; the removal it
        // records carries only the id, with no token.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_now_button).performClick();
        await(() -> latest("app_push_remove") != null);
        assertEquals(iid.getId(), latest("app_push_remove"));
    }

    /**
     * Returns notification 1 from the shadow manager, or null when none was posted; the subject
     * becomes the title and the body the text, as asserted below.
     */
    private Notification deliver() {
        Bundle payload = new Bundle();
        payload.putString("subject", "Leak detected");
        payload.putString("body", "Kitchen is wet.");
        RxGcm.Notifications.deliver("sender", payload);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getNotification(1);
    }

    @Test
    public void deliveredMessageShowsOnlyWithTheFlagOnAndAnAccount() throws Exception {
        assertEquals(null, deliver());

        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account("ann@example.com", "com.lordevex.mobile"), "secret123", null);
        // An account alone is not enough while the flag is off.
        AppPrefs.setFlag("key_push_notification", false);
        assertEquals(null, deliver());

        AppPrefs.setFlag("key_push_notification", true);
        Notification shown = deliver();
        assertNotNull(shown);
        assertEquals("Leak detected", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals("Kitchen is wet.", Shadows.shadowOf(shown).getContentText().toString());
        Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(opens.getComponent().getClassName().equals(SplashActivity.class.getName()));
    }
}
