/*
 * Lets the user turn on SMS and push alerts for their account, then leave with Done or Skip. Each
 * enable button works on a parcel copy of the session's alert configuration, adds a contact for
 * the signed-in user where needed, and shows its dialog. Whatever the answer, the callback writes
 * that copy to the REST data source, and only a successful write replaces the session's
 * configuration with it. A yes answer swaps the button for its label and Skip for Done.
 */
package com.lordevex.mobile.devices;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.user.User;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.util.AppPrefs;
import com.google.gson.Gson;
import com.lordevex.mobile.PreferenceKeys;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxAlertContact;
import com.lordevex.mobile.dialog.AlertDialogs;
import com.lordevex.mobile.dialog.EnablePushAlertsCallback;
import com.lordevex.mobile.dialog.EnablePushAlertsDialog;
import com.lordevex.mobile.dialog.EnableSmsAlertsCallback;
import com.lordevex.mobile.dialog.EnableSmsAlertsDialog;
import com.lordevex.mobile.dialog.SmsAlertsDialogs;
import com.lordevex.mobile.push.PushManager;

import retrofit.client.Response;

import java.util.ArrayList;

public class EnableAlertsActivity extends HockeyActivity {

  Button skipButton;
  Button doneButton;

  TextView txtLabel;
  Button txtButton;
  TextView pushLabel;
  Button pushButton;

  PrefsHelper prefs = new PrefsHelper();
  /**
   * Set on each SMS button press and read by the callback of the dialog that press opens.
   */
  WaxAlertConfig alertConfig;
  WaxAlertContact matchedContact;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enable_alerts);

    skipButton = (Button) findViewById(R.id.skip_button);
    doneButton = (Button) findViewById(R.id.done_button);

    txtLabel = (TextView) findViewById(R.id.txt_label_button);
    txtButton = (Button) findViewById(R.id.txt_button);
    pushLabel = (TextView) findViewById(R.id.push_label_button);
    pushButton = (Button) findViewById(R.id.push_button);

    final Activity self = this;

    txtButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The session's user and alertConfig must be set; fullName and the contact list must not
        // be null.
        User user = AppSession.getInstance().user;
        final WaxAlertConfig original = AppSession.getInstance().alertConfig;
        // Edits go to the copy, so the session keeps its configuration until the write below
        // succeeds.
        alertConfig = original.copyUsingParcel();
        // With no contacts yet, the first one is built from the signed-in user: named Me when the
        // full name is empty, with email alerts on. The alert types are then replaced by a new
        // list copied from WaitForModeActivity.alertTypes.
        if (original.getWho().isEmpty()) {
          WaxAlertContact adminContact = new WaxAlertContact();
          if (user.fullName.isEmpty()) {
            adminContact.setName("Me");
          }
          else {
            adminContact.setName(user.fullName);
          }

          adminContact.setEmail(user.email);
          adminContact.setEmailEnabled(true);
          alertConfig.getWho().add(adminContact);
          alertConfig.setCfg( new ArrayList<>( WaitForModeActivity.alertTypes));
        }
        // The SMS number is stored on the contact whose email matches the signed-in user. If none
        // matches, one is added the same way; the alert types already chosen stay.
        matchedContact = alertConfig.findContactForEmail(AppSession.getInstance().user.getEmail());
        if (matchedContact == null) {
          final WaxAlertContact contact = new WaxAlertContact();
          if (user.fullName.isEmpty()) {
            contact.setName("Me");
          }
          else {
            contact.setName(user.fullName);
          }

          contact.setEmail(user.email);
          contact.setEmailEnabled(true);
          alertConfig.getWho().add(contact);
          if (alertConfig.getCfg() == null) {
            alertConfig.setCfg( new ArrayList<>( WaitForModeActivity.alertTypes));
          }

          // The contact is looked up again by email rather than kept from above, so matchedContact
          // is whatever findContactForEmail returns.
          matchedContact = alertConfig.findContactForEmail(AppSession.getInstance().user.getEmail());

        }

        SmsAlertsDialogs dialogs = new SmsAlertsDialogs();
        EnableSmsAlertsCallback callback = new EnableSmsAlertsCallback() {
          @Override
          public void onResult(Boolean yes, String txtNumber) {
            // Only a yes stores txtNumber on the matched contact and turns SMS on for it.
            if (yes) {
              // Update the UI
              txtButton.setVisibility(View.GONE);
              txtLabel.setVisibility(View.VISIBLE);
              skipButton.setVisibility(View.GONE);
              doneButton.setVisibility(View.VISIBLE);

              // The per-user key, built from the signed-in email, stores the answer itself.
              PrefsHelper.put(PreferenceKeys.enableSmsAlertsShownKey(AppSession.getInstance().user.getEmail()), true);
              matchedContact.smsEnabled = true;
              matchedContact.sms = txtNumber;
            }
            else {
              PrefsHelper.put(PreferenceKeys.enableSmsAlertsShownKey(AppSession.getInstance().user.getEmail()), false);
            }

            // Both answers write the configuration, so a contact added on this press is saved even
            // after a no.
            final WaxAlertConfig config = alertConfig;
            final Gson gson = new Gson();
            ServiceGenerator.getRestService().writeDataSource(
                    config.getRid(),
                    gson.toJson(config),
                    new EvdeliaCallback<Response>() {
                      @Override
                      public void success(Response o, Response response) {
                        AppSession.getInstance().alertConfig = config;
                      }
                    });

          }
        };
        EnableSmsAlertsDialog dialog = new EnableSmsAlertsDialog(self, callback);
        // The dialog is shown at once; its callback runs later, after the user answers.
        dialog.dialog.show();
      }
    });
    pushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        User user = AppSession.getInstance().user;
        final WaxAlertConfig orig = AppSession.getInstance().alertConfig;
        // The push path takes its own copy, separate from the SMS fields, and adds a contact only
        // when the list is empty. Unlike the SMS path, it does not look for a contact matching the
        // user's email.
        final WaxAlertConfig config = orig.copyUsingParcel();
        if (orig.getWho().isEmpty()) {
          WaxAlertContact adminContact = new WaxAlertContact();
          if (user.fullName.isEmpty()) {
            adminContact.setName("Me");
          }
          else {
            adminContact.setName(user.fullName);
          }

          adminContact.setEmail(user.email);
          adminContact.setEmailEnabled(true);
          config.getWho().add(adminContact);
          config.setCfg( new ArrayList<>(WaitForModeActivity.alertTypes));
        }


        AlertDialogs dialogs = new AlertDialogs();
        EnablePushAlertsCallback callback = new EnablePushAlertsCallback() {
          @Override
          public void onResult(Boolean pushAlerts) {
            // This per-user key is set to true for either answer; the on or off choice itself goes
            // into the key_push_notification flag below.
            PrefsHelper.put(PreferenceKeys.pushEnabledKey(AppSession.getInstance().user.getEmail()), true);

            if (pushAlerts) {
              // Update the UI
              pushButton.setVisibility(View.GONE);
              pushLabel.setVisibility(View.VISIBLE);
              skipButton.setVisibility(View.GONE);
              doneButton.setVisibility(View.VISIBLE);
              // The key_push_notification flag is set in both branches before the PushManager
              // refresh, true for yes and false for no.
              AppPrefs.setFlag("key_push_notification", true);

              PushManager.InstanceHolder.getInstance().refresh();

            }
            else {
              AppPrefs.setFlag("key_push_notification", false);
              // The refresh with the flag off removes this install's subscription.
              PushManager.InstanceHolder.getInstance().refresh();
            }
            final Gson gson = new Gson();
            // The copy is written whatever the answer; the session adopts it only in the success
            // callback.
            ServiceGenerator.getRestService().writeDataSource(
                    config.getRid(),
                    gson.toJson(config),
                    new EvdeliaCallback<Response>() {
                      @Override
                      public void success(Response o, Response response) {
                        AppSession.getInstance().alertConfig = config;
                      }
                    });


          }
        };
        EnablePushAlertsDialog dialog = new EnablePushAlertsDialog(self, callback);
        dialog.dialog.show();
      }
    });
    // Skip asks first. Continue finishes this screen without setting a result, and Go back just
    // closes the dialog.
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);

        View dialogView = View.inflate(self, R.layout.dialog_continue_without_alerts, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.go_back_button).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
        dialogView.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.cancel();
            finish();
          }
        });

        dialog.show();
      }
    });
    // Done becomes visible after a yes in either dialog and simply closes the screen.
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
