/*
 * Handles the structure fetch that HomeFragment starts for a leaking mode-0 or mode-1 sensor. The
 * constructor captures the sensor, valve name and contact details as they were at event time. When
 * the structure's "away" value is anything but "home", it sets the fragment's alertShown and shows
 * a dialog offering to call the emergency contact. Failures are logged and unauthorized replies
 * show a toast.
 */
package com.lordevex.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evdelia.library.StringUtils;
import com.lordevex.mobile.DialerDialog;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.nest.NestCallback;

import logging.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class NestAwayCallback implements NestCallback {
    final HomeFragment home;
    final Activity activity;
    final WaxSensor sensor;
    final String valveName;
    final String contactName;
    final String contactPhone;

    NestAwayCallback(HomeFragment home, Activity activity, WaxSensor sensor, String valveName, String contactName, String contactPhone) {
        this.home = home;
        this.activity = activity;
        this.sensor = sensor;
        this.valveName = valveName;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {
            // A missing key throws and lands in the catch below, so no dialog appears and
            // alertShown stays unchanged.
            String away = json.getString("away");
            String nestName = json.getString("name");
            if (!"home".equals(away)) {
                // Set before the dialog is built, so later poll events skip the fetch until no
                // sensor is leaking.
                home.alertShown = true;
                DialerDialog presenter = home.dialerDialog;
                Context context = activity;
                String sensorName = sensor.getName();
                String valveName = this.valveName;
                String contactName = this.contactName;
                String contactPhone = this.contactPhone;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Fills in the sensor, valve, Nest name and away value in that order. The contact
                // is shown by name, or as "at <phone>" when the name is blank, e.g. "Call your
                // emergency contact at 555-0100?".
                builder.setMessage(String.format("A leak was detected by %s and leakSMART %s has been closed.\n\nNest %s is %s.\nCall your emergency contact %s?", sensorName, valveName, nestName, away, StringUtils.isBlank(contactName) ? String.format("at %s", contactPhone) : contactName));
                builder.setTitle(context.getString(R.string.leak_detected_title));
                View view = View.inflate(context, R.layout.dialog_leak_nest, null);
                builder.setView(view);
                AlertDialog dialog = builder.create();
                // Both listeners receive the dialog so either button can close it; only the call
                // button gets the phone.
                view.findViewById(R.id.ignore_button).setOnClickListener(new DialerDialog.IgnoreClickListener(presenter, dialog));
                view.findViewById(R.id.call_button).setOnClickListener(new DialerDialog.CallClickListener(presenter, context, contactPhone, dialog));
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(String message) {
        Logger.log(message);
    }

    @Override
    public final void onUnauthorized() {
        Context context = activity;
        // Only a toast is shown; alertShown stays false, so the next poll event tries again.
        ToastHelper.showToast(context, home.getString(R.string.nest_auth_failed_message));
    }
}
