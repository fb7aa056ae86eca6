/*
 * Handles the thermostat fetch that HomeFragment.startPolling makes. On success it broadcasts the
 * thermostat's name, ambient temperature and humidity within the app under THERMOSTAT_UPDATE and
 * makes the ThermostatView visible. On unauthorized it hides the view, shows a toast and
 * broadcasts AUTH_FAILURE. Failures are only logged.
 */
package com.lordevex.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.nest.NestCallback;
import com.lordevex.mobile.nest.ThermostatView;

import logging.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class ThermostatStatusCallback implements NestCallback {

    final HomeFragment home;
    final Activity activity;
    final ThermostatView thermostatView;

    ThermostatStatusCallback(HomeFragment home, Activity activity, ThermostatView thermostatView) {
        this.home = home;
        this.activity = activity;
        this.thermostatView = thermostatView;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {
            String name = json.getString("name");
            // The lowercased scale selects the temperature key, e.g. "F" gives
            // "ambient_temperature_f".
            String scale = json.getString("temperature_scale").toLowerCase();
            String temp = json.getString(String.format("ambient_temperature_%s", scale));
            String humidity = json.getString("humidity");

            Intent emitter = new Intent("THERMOSTAT_UPDATE");
            emitter.putExtra("THERMOSTAT_UPDATE_NAME", name);
            emitter.putExtra("THERMOSTAT_UPDATE_TEMP", temp);
            emitter.putExtra("THERMOSTAT_UPDATE_HUMIDITY", humidity);
            // LocalBroadcastManager delivers the values only to receivers inside this app.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(emitter);

            // Reached only after all four keys were read; a missing key throws first and leaves
            // the view's visibility unchanged.
            thermostatView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(String reason) {
        // Only logged; the view keeps whatever visibility it had.
        Logger.log(reason);
    }

    @Override
    public final void onUnauthorized() {
        thermostatView.setVisibility(View.GONE);

        Context context = activity;
        ToastHelper.showToast(context, home.getString(R.string.nest_auth_failed_message));

        Intent emitter = new Intent("AUTH_FAILURE");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(emitter);
    }
}
