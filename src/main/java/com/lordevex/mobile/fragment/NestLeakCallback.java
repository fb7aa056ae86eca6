/*
 * Handles the fetchAll that HomeFragment starts for a leaking mode-2 sensor. It opens
 * NestLeakActivity for the first online thermostat in the stored structure whose HVAC mode is not
 * "off", and it sets the fragment's leakLaunched. A toast is shown when no thermostat is online.
 * Failure and unauthorized replies do nothing.
 */
package com.lordevex.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.component.NestThermostat;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.nest.NestApi;
import com.lordevex.mobile.nest.NestCallback;
import com.lordevex.mobile.nest.NestLeakActivity;

import org.json.JSONObject;

import java.util.List;
import com.orhanobut.hawk.Hawk;

final class NestLeakCallback implements NestCallback {
    final HomeFragment home;
    final WaxSensor sensor;

    NestLeakCallback(HomeFragment home, WaxSensor sensor) {
        this.home = home;
        this.sensor = sensor;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        // The stored structure id limits parseThermostats to thermostats of that structure.
        String structureId = Hawk.get("NEST_STRUCTURE_ID").toString();
        List<NestThermostat> thermostats = NestApi.parseThermostats(json, structureId);
        // Cleared by any online thermostat, even one set to "off". Example: the first thermostat
        // is offline and the second is online but "off", so there is neither a toast nor a launch;
        // leakLaunched stays false and the next event fetches again.
        boolean shouldToast = true;
        for (NestThermostat thermostat : thermostats) {
            String isOnline = thermostat.getIsOnline();
            if (isOnline == null || !isOnline.equals("true")) {
                continue;
            }
            shouldToast = false;
            String hvacMode = thermostat.getHvacMode();
            if (hvacMode == null || hvacMode.equals("off")) {
                continue;
            }
            // Makes HomeFragment stop calling fetchAll until the leak clears; the break below
            // means at most one activity opens.
            home.leakLaunched = true;
            Intent intent = new Intent(home.getContext(), NestLeakActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Bundle bundle = new Bundle();
            // The activity receives the leaking sensor's id and name as string extras.
            bundle.putString("sensor_id", sensor.getId());
            bundle.putString("sensor_name", sensor.getName());
            intent.putExtras(bundle);
            home.startActivity(intent);
            break;
        }
        if (shouldToast) {
            ToastHelper.showToast(home.getContext(), "Unable to turn your Nest thermostat(s) off. Please make sure your Nest thermostat is online.");
        }
    }

    @Override
    public final void onFailure(String reason) {
    }

    @Override
    public final void onUnauthorized() {
    }
}
