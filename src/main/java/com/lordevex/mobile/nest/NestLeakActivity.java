package com.lordevex.mobile.nest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.component.NestThermostat;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import timber.log.Timber;
import com.orhanobut.hawk.Hawk;

/*
    Nest HVAC leak error screen
 */
public class NestLeakActivity extends HockeyActivity {

    private final PrefsHelper settings = new PrefsHelper();

    private final NestApi thermostatController = new NestApi();
    /**
     * Number of thermostat requests still outstanding; the screen closes when it reaches zero. It
     * is created in onCreate, before any button can start a request.
     */
    private AtomicInteger pendingCount;

    // Stores functions for handling success or error on NestThermostats API calls
    private ThermostatOffCallback offCallback = new ThermostatOffCallback();

    /**
     * Back closes without touching any thermostat.
     */
    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_leak);
        ToastHelper messages = new ToastHelper();

        // Extract the sensor name passed to this activity through the Intent
        String sensorName = getIntent().getExtras().getString("sensor_name");

        pendingCount = new AtomicInteger();

        if (offCallback == null) {
            offCallback = new ThermostatOffCallback();
        }

        // Put the sensor name in the body text
        TextView bodyText = (TextView)findViewById(R.id.main_text);
        // A null sensor name replaces "[HVAC Sensor Name]" with an empty string.
        String bodyTextString = bodyText != null ? (String)bodyText.getText() : "";

        bodyTextString = bodyTextString.replace("[HVAC Sensor Name]", sensorName == null ? "" : sensorName);
        bodyText.setText(bodyTextString);

        // 'Turn off HVAC' button handler
        Button turnOffButton = (Button)findViewById(R.id.turn_off_hvac_button);
        assert turnOffButton != null;
        turnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Go through all of the structures and find the thermostats.
                    thermostatController.fetchAll(new NestCallback() {
                        @Override
                        public void onSuccess(JSONObject responseObject) {
                            List<NestThermostat> thermostats = thermostatController.parseThermostats(responseObject, Hawk.get("NEST_STRUCTURE_ID").toString());
                            for(NestThermostat thermostat : thermostats) {
                                // getIsOnline is compared with the string "true". Offline
                                // thermostats only get a toast and are never counted, so they
                                // cannot hold the screen open.
                                if(thermostat.getIsOnline().equals("true")){
                                    // Incremented before the request starts, so the callback's
                                    // decrement always has a matching increment.
                                    pendingCount.incrementAndGet();
                                    NestApi.setHvacOff(thermostat.getId(), offCallback);
                                } else {
                                    ToastHelper.showToast(getApplicationContext(), "ExampleApp is unable to communicate with your Nest Thermostat: " + thermostat.getName());
                                }
                            }

                            // When the list is empty or holds no online thermostats, nothing is
                            // pending and the screen closes at once.
                            if(pendingCount.get() <= 0){
                                // Everthing was turned off/on
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            Timber.d(message);
                            ToastHelper.showToast(getApplicationContext(), getString(R.string.nest_failed_getting_data_message));
                            finish();
                        }

                        @Override
                        public void onUnauthorized() {
                            ToastHelper.showToast(getApplicationContext(), getString(R.string.nest_auth_failed_message));
                            finish();
                        }
                    });
                }
        });

        // Handler for dismissing HVAC warning
        Button dontTurnOffButton = (Button)findViewById(R.id.dont_turn_off_hvac_button);
        assert dontTurnOffButton != null;
        dontTurnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User wants to do manually, nothing to do here
                finish();
            }
        });
    }

    /**
     * One instance is shared by every setHvacOff call. Each onSuccess() or onFailure() releases one
     * pending slot, and whichever call brings the count to zero closes the screen. onFailure() is
     * counted too, so a failing thermostat does not keep the screen open.
     */
    private final class ThermostatOffCallback implements com.nestlabs.sdk.Callback {

        @Override
        public void onSuccess() {
            pendingCount.decrementAndGet();

            if(pendingCount.get() <= 0){
                // Everthing was turned off/on
                finish();
            }
        }

        @Override
        public void onFailure() {
            pendingCount.decrementAndGet();

            ToastHelper messages = new ToastHelper();
            // Only onFailure() shows this toast; onSuccess() closes silently once the count reaches zero.
            ToastHelper.showToast(getApplicationContext(), "Failed to turn off Nest thermostat");

            if(pendingCount.get() <= 0){
                // Everything was turned off/on
                finish();
            }
        }
    }
}
