/*
 * Runs an identify request and a five-second countdown side by side each time the screen resumes.
 * Each side sets its own flag, timerExpired or requestSucceeded, then checks the other's flag, so
 * whichever of the two finishes last opens IdentifyActivity. A failed request cancels the
 * countdown and opens IdentifyFailActivity instead. Pausing cancels the countdown, and resuming
 * clears both flags and starts the whole race again.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends an identify request for the sensor and moves on to the identify screen
 * once both the request has succeeded and the timer has run out.
 */
public class NeedDampClothActivity extends HockeyActivity {
    String sensorId;
    String sensorName;
    boolean timerExpired = false;
    boolean requestSucceeded = false;
    /**
     * Countdown length in milliseconds: 5 * 1000 = 5000, so five seconds.
     */
    int timeoutMillis = 5 * 1000;
    /**
     * The total time and the tick interval are both timeoutMillis, and onTick is empty, so only
     * onFinish does anything.
     */
    CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
        @Override
        public final void onTick(long l) {

        }

        @Override
        public final void onFinish() {
            // The flag is set before the check, so a success that arrives later sees the countdown
            // as done and opens the next screen itself.
            timerExpired = true;
            // If the request has not succeeded yet, nothing happens here; the success callback
            // handles navigation when it arrives.
            if (requestSucceeded) {
                Bundle bundle = new Bundle();
                bundle.putString("sensor_id", sensorId);
                bundle.putString("sensor_name", sensorName);
                Intent intent = new Intent(getApplicationContext(),
                        IdentifyActivity.class);
                intent.putExtras(bundle);
                // NO_HISTORY keeps IdentifyActivity off the back stack once the user leaves it;
                // this screen is not finished here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_damp_cloth);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read in the Intent information
        Bundle bundle = getIntent().getExtras();
        // Both extras are passed on unchanged to whichever screen follows, and the launching
        // intent must carry them; sensor_name is also shown on screen.
        sensorId = bundle.getString("sensor_id");
        sensorName = bundle.getString("sensor_name");

        // Show the screen information
        TextView sensorNameView = (TextView) findViewById(R.id.sensor_name);
        sensorNameView.setText(sensorName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops onFinish from firing while the screen is not in front; onResume
        // restarts the countdown from the full five seconds.
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        //invoke the API regardless of whether the countdown expired.
        timerExpired = false;
        requestSucceeded = false;
        // The same timer object is reused on every resume, so it is cancelled before start to
        // leave only one countdown running.
        countDownTimer.cancel();
        countDownTimer.start();

        String requestsRid = AppSession.getInstance().selectedHub
                .getDeviceRequestsRid();
        EvdeliaService service = ServiceGenerator.getRestService();
        // The request body is built by string concatenation. For example, the id abc gives
        // {"sensor":{"id":"abc","action":"identify"}}.
        String action = "{\"sensor\":{\"id\":\"" + sensorId
                + "\",\"action\":\"identify\"}}";

        service.writeDataSource(requestsRid, action, new EvdeliaCallback<Response>() {
            @Override
            public void success(Response o, Response response) {
                // This mirrors onFinish: it sets its own flag, then opens the identify screen only
                // if the countdown has already run out.
                requestSucceeded = true;
                if (timerExpired) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sensor_id", sensorId);
                    bundle.putString("sensor_name", sensorName);
                    Intent intent = new Intent(getApplicationContext(),
                            IdentifyActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The countdown is stopped so it takes no further part in this attempt; the
                // failure screen gets the same two extras.
                countDownTimer.cancel();
                //FAIL handling
                Bundle bundle = new Bundle();
                bundle.putString("sensor_id", sensorId);
                bundle.putString("sensor_name", sensorName);
                Intent intent = new Intent(getApplicationContext(),
                        IdentifyFailActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }
}
