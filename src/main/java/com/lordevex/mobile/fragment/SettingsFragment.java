/*
 * Builds the settings screen: it shows the user's name, wires each row to an activity or a web
 * page, and handles logout. onResume refreshes the rows that can change while the user is away:
 * the check icon that follows NestApi.hasAccessToken, whether the hub profile row is enabled, and
 * whether the temperature row is shown. Logout takes two steps. First a confirm dialog calls
 * onClick here; then the account is removed while a progress dialog is shown, and either the
 * success runnable or the failure runnable closes that dialog.
 */
package com.lordevex.mobile.fragment;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.restful.user.User;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.hub.HubDetails;
import com.lordevex.mobile.login.AccountRemover;
import com.lordevex.mobile.login.ResetPasswordActivity;
import com.lordevex.mobile.nest.NestApi;
import com.lordevex.mobile.nest.NestSettingsActivity;
import com.lordevex.mobile.settings.SettingsItem;
import com.lordevex.mobile.settings.TempSettingsActivity;

import java.util.List;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;

/**
 * The dialog listener it implements serves only the logout confirmation.
 */
public final class SettingsFragment extends Fragment
        implements DialogInterface.OnClickListener {

    // session
    AppSession session;
    public NestApi nestHelper = new NestApi();

    @Override
    public void onResume() {
        super.onResume();

        // The token is checked on every resume, so the icon reflects a connection made or dropped
        // in the settings activity it opens.
        boolean hasToken = NestApi.hasAccessToken();

        // getView is non-null here because onCreateView always returns the inflated root.
        SettingsItem nestItem = (SettingsItem)getView().findViewById(R.id.settings_works_with_nest);
        if(hasToken) {
            nestItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.detect_check));
        } else {
            nestItem.setIcon(null);
        }

        // The hub is read from the session on every resume, so a hub chosen or lost elsewhere
        // shows up when the user returns.
        WaxHub hub = AppSession.getInstance().selectedHub;
        SettingsItem hubProfileItem = (SettingsItem)getView().findViewById(R.id.settings_hub_profile);
        // With no hub, the temperature row and its divider keep whatever visibility they had
        // before.
        if (hub == null) {
            hubProfileItem.setEnabled(false);
        } else {
            hubProfileItem.setEnabled(true);
            List<WaxSensor> sensors = hub.getSensors();
            SettingsItem tempItem = (SettingsItem) getView().findViewById(R.id.settings_temp);
            View divider = getView().findViewById(R.id.settings_divider25);
            // Both are hidden first and shown again on the first sensor that supports temperature;
            // null entries are skipped. If no sensor qualifies, the row is GONE but the divider is
            // only INVISIBLE, so the divider still takes up its space.
            tempItem.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
            for (WaxSensor sensor : sensors) {
                if (sensor != null && sensor.isTemperatureSupported()) {
                    tempItem.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        // If the session is null, user stays null and the name label keeps its layout text.
        session = AppSession.getInstance();
        User user = null;
        if (session != null) {
            user = session.user;
        }

        if (user != null) {
            // Falls back to the email when the full name is null or empty.
            String userName = TextUtils.isEmpty(user.getFullName()) ? user.getEmail() : user.getFullName();
            ((TextView)root.findViewById(R.id.settings_user)).setText(userName);
        }

        SettingsItem resetPasswordItem = (SettingsItem) root.findViewById(R.id.settings_reset_password);
        resetPasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        SettingsItem tempSettingsItem = (SettingsItem) root.findViewById(R.id.settings_temp);
        tempSettingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TempSettingsActivity.class);
                startActivity(intent);
            }
        });
        SettingsItem works_with_nestItem = (SettingsItem) root.findViewById(R.id.settings_works_with_nest);
        works_with_nestItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NestSettingsActivity.class);
                startActivity(intent);
            }
        });

        SettingsItem supportItem = (SettingsItem) root.findViewById(R.id.settings_support);
        supportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/faqs/"));
                startActivity(i);
            }
        });

        SettingsItem termsItem = (SettingsItem) root.findViewById(R.id.settings_terms_of_use);
        termsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vendor.example/terms/"));
                startActivity(i);
            }
        });

        SettingsItem hub_profileItem = (SettingsItem) root.findViewById(R.id.settings_hub_profile);
        hub_profileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HubDetails.class);
                startActivity(intent);
            }
        });

        SettingsItem buyMoreDevicesItem = (SettingsItem) root.findViewById(R.id.settings_buy_more_devices);
        buyMoreDevicesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://shop.vendor.example/"));
                startActivity(i);
            }
        });


        SettingsItem logoutItem = (SettingsItem) root.findViewById(R.id.settings_logout);
        logoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes is the positive button and No is the neutral one; onClick treats any button
                // other than positive as a cancel.
                PostOffice.newMail(getActivity())
                        .setTitle(R.string.dialog_logout_title)
                        .setMessage(R.string.dialog_logout_message)
                        .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.yes, SettingsFragment.this)
                        .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.no, SettingsFragment.this)
                        .setCanceledOnTouchOutside(true)
                        .setCancelable(true)
                        .build()
                        .show(getActivity().getSupportFragmentManager(), null);
            }
        });

        // center and bold the log out label
        TextView logoutLabel = (TextView)logoutItem.findViewById(R.id.settings_item_label);

        // Gravity and text alignment are both set so the label is centered whichever one the view
        // honors.
        logoutLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        logoutLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        logoutLabel.setTypeface(null, Typeface.BOLD);

        // set version
        ((TextView)root.findViewById(R.id.settings_version)).setText(
                String.format("Version %s.%d",
                    "1.22.1",
                    192));

        return root;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts logout; any other button just cancels the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // logout

            if (session != null && !TextUtils.isEmpty(session.userId)) {
                // show progress
                final Delivery progressDialog =
                        PostOffice.newMail(getActivity())
                        .setStyle(new ProgressStyle.Builder(getActivity())
                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                            .setProgressMessage(R.string.logout_now)
                            .build())
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .build();

                // Shown before removal starts. Cancel and outside-touch are turned off, so only
                // the success or failure runnable closes it.
                progressDialog.show(getActivity().getSupportFragmentManager(), null);

                // delete the account
                AccountRemover accountRemover =
                        new AccountRemover(getActivity(), new Account(session.userId, "com.lordevex.mobile"));

                // Each runnable keeps this fragment and the progress dialog. On success it
                // restarts the app at the splash screen; on failure it shows a network-error
                // dialog.
                accountRemover.removeAccount(
                        new LogoutSuccessRunnable(this, progressDialog),
                        new LogoutFailureRunnable(this, progressDialog)
                );
            }

            // The confirm dialog closes whether or not logout started; with no session or an empty
            // userId, closing it is all that happens.
            if (dialog != null) {
                dialog.dismiss();
            }

        } else {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }
}
