/*
 * Asks the hub to remove one sensor from its network, then waits up to 60 seconds until a poll of
 * the selected hub no longer lists a device with that id. onCreate reads the sensor id. onResume
 * restarts the timer, writes a removeFromNetwork command to the hub's device-requests data source
 * and starts PullAllService; onPause cancels the timer, unregisters from the bus and stops the
 * service. Each enabled poll event scans the hub's sensors and finishes with RESULT_OK when none
 * matches. On timeout, a non-cancelable dialog returns result code -999.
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

import logging.core.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity that handles sensor deletion.
 */
public class WaitForDeleteSensorActivity extends HockeyActivity {
    /**
     * Declared above timeoutTimer because field initializers run in order; placed below it, the
     * timer would be built with 0 ms.
     */
    int timeoutMillis = 60 * 1000;
    boolean isDeleting = false;
    CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // Hides the spinner and message so that only the dialog remains.
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinner);
            TextView textView = (TextView) findViewById(R.id.just_a_moment);
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            Logger.log("Delete Sensor time out!");
            new AlertDialog.Builder(WaitForDeleteSensorActivity.this)
                    .setTitle("Deleting sensor timed out")
                    .setMessage("Check your data connection and try again.")
                    .setCancelable(false)
                    .setIcon(null)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            // -999 is the result code on timeout; a confirmed deletion returns
                            // RESULT_OK.
                            setResult(-999, i);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    };
    /**
     * Set from the sensor_id extra; a null or empty value makes every poll event return early, so
     * only the timeout can close the screen.
     */
    String sensorId;

    /**
     * Back is ignored, so the screen closes only on a confirmed deletion or through the timeout
     * dialog.
     */
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_for_delete_sensor);
        Bundle bundle = getIntent().getExtras();
        sensorId = bundle.getString("sensor_id");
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
        // Cancel followed by start gives a full 60 seconds on every resume; onPause cancels, so
        // paused time is not counted.
        timeoutTimer.cancel();
        timeoutTimer.start();

        LeakSmartApp.getBus().register(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        AppSession session = AppSession.getInstance();
        WaxHub hub = session.selectedHub;

        EvdeliaService evdelia = ServiceGenerator.getRestService();
        // With sensorId "s1" the body is {"sensor":{"id":"s1","action":"removeFromNetwork"}}.
        String s = String.format("{\"sensor\":{\"id\":\"%s\",\"action\":\"removeFromNetwork\"}}", sensorId);
        String deviceRequestsRid = hub.getDeviceRequestsRid();
        // The command is sent again on each resume, and its outcome is only logged; a failure is
        // left to the timeout.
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

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag flag) {
        if (!flag.enabled) {
            return;
        }

        AppSession session = AppSession.getInstance();
        // Read from the session at each event, so each poll is checked against the hub it stored.
        WaxHub hub = session.selectedHub;

        if (sensorId == null || sensorId.equals("")) {
            return;
        }

        // Starts true and is cleared by any matching device, so a hub with no sensors counts as a
        // completed deletion.
        boolean isSensorAbsent = true;
        for (WaxSensor sensor: hub.getSensors()) {
            WaxDevice device = sensor.getWaxDevice();
            // A sensor without a device record cannot match, so it never counts as the sensor
            // being present.
            if (device == null) continue;

            if (device.getId().equals(sensorId)) {
                isSensorAbsent = false;
            }
        }

        // With sensors s1 and s2 and sensorId s3, no device matches, so the screen returns
        // RESULT_OK and closes.
        if (isSensorAbsent) {
            Logger.log("Successfully deleted the sensor from the Cloud");
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
