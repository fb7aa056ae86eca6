/*
 * Asks the hub to switch one sensor to a target mode, then waits up to 60 seconds for a poll
 * showing the sensor in that mode. onCreate reads the sensor id, target mode and setup_alerts
 * flag. onResume restarts the timer, maps targetMode to a hub action, writes the command and
 * starts PullAllService. Each enabled poll event checks the sensor with the requested id: while it
 * reports leaking, nothing is decided, and a matching mode finishes with RESULT_OK. On timeout,
 * the dialog button closes the screen without setting a result.
 */
package com.lordevex.mobile.devices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.component.WaxDevice;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxSensor;

import java.util.ArrayList;
import java.util.Arrays;

import logging.core.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WaitForModeActivity extends HockeyActivity {
    /**
     * One static mutable list for the whole process; Arrays.asList is copied into an ArrayList, so
     * changes made through this field are seen by every reader.
     */
    public static ArrayList<String> alertTypes = new ArrayList<>(Arrays.asList(
            "leak",
            "valveLowBatt",
            "sensorLowBatt",
            "valveConn",
            "sensorConn",
            "valveCycleError",
            "systemLostConnect"));

    /**
     * From the setup_alerts extra; Bundle.getBoolean gives false when it is absent.
     */
    boolean setupAlerts;
    /**
     * Flipped on each poll where the mode differs from the target: starting false, one mismatch
     * makes it true and two make it false again.
     */
    boolean modeMismatch = false;
    String sensorId;
    /**
     * 0, 1 and 2 select protect, detect-only and HVAC mode; getInt returns 0 for a missing extra,
     * which selects protect mode.
     */
    int targetMode;
    /**
     * Must stay declared above timeoutTimer, since field initializers run in order.
     */
    int timeoutMillis = 60 * 1000;
    CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinner);
            TextView textView = (TextView) findViewById(R.id.just_a_moment);
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            new AlertDialog.Builder(WaitForModeActivity.this)
                    .setTitle("Changing sensor mode timed out")
                    .setMessage("Check your data connection and try again.")
                    .setCancelable(false)
                    .setIcon(null)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No result is set, so the caller receives the default
                            // RESULT_CANCELED.
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    };

    /**
     * Back is ignored, so the screen closes only on a mode match or through the timeout dialog.
     */
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_for_mode);

        Bundle bundle = getIntent().getExtras();
        sensorId = bundle.getString("sensor_id");
        targetMode = bundle.getInt("target_mode");
        setupAlerts = bundle.getBoolean("setup_alerts");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cancel followed by start gives a full 60 seconds on every resume.
        timeoutTimer.cancel();
        timeoutTimer.start();

        LeakSmartApp.getBus().register(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        AppSession session = AppSession.getInstance();
        WaxHub hub = session.selectedHub;

        EvdeliaService evdelia = ServiceGenerator.getRestService();
        // A targetMode outside 0 to 2 leaves this empty, so the command is sent with "action":"".
        String action = "";
        switch (targetMode) {
            case 0: {
                action = "setProtectMode";
                break;
            }
            case 1: {
                action = "setDetectOnlyMode";
                break;
            }
            case 2: {
                action = "setHVACMode";
                break;
            }
        }
        // With sensor "s1" and targetMode 2 the body is
        // {"sensor":{"id":"s1","action":"setHVACMode"}}.
        String s = String.format("{\"sensor\":{\"id\":\"%s\",\"action\":\"%s\"}}", sensorId, action);
        String deviceRequestsRid = hub.getDeviceRequestsRid();
        // The command is re-sent on each resume, and its outcome is only logged; the poll confirms
        // the change.
        evdelia.writeDataSource(deviceRequestsRid, s, new EvdeliaCallback<Response>() {
            @Override
            public void success(Response object, Response response) {
                Logger.log("writeDataSource succeeded");
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.log("writeDataSource failed");
            }
        });
        startService(i);
    }


    @Override
    public void onPause() {
        super.onPause();
        timeoutTimer.cancel();
        LeakSmartApp.getBus().unregister(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        startService(i);
    }

    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag flag) {
        if (!flag.enabled) {
            return;
        }

        AppSession session = AppSession.getInstance();
        // Read from the session at each event rather than kept from onResume.
        WaxHub hub = session.selectedHub;

        // only the first sensor with the requested id is checked
        for (WaxSensor sensor: hub.getSensors()) {
            WaxDevice device = sensor.getWaxDevice();
            if (device == null) {
                continue;
            }

            if (device.getId().equals(sensorId)) {
                // "leaking".equals(...) also covers a null state; while the sensor reports
                // leaking, its mode is not compared and the screen keeps waiting.
                if ("leaking".equals(sensor.getState())) {
                    // Activated.
                } else {
                    int mode = sensor.getMode();

                    // With targetMode 1 and a polled mode 1, the screen returns RESULT_OK and
                    // closes; the return skips the rest of the loop.
                    if (mode == targetMode) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    } else {
                        modeMismatch = !modeMismatch;
                    }
                }
                // Returns after the first matching sensor whatever its state, so later sensors
                // with the same id are never checked.
                return;
            }
        }
    }
}
