/*
 * Waits, after a leak was confirmed, for the tested sensor to stop reporting leaking. Like the
 * confirmation screen, while resumed it listens on the event bus, keeps the polling service
 * started and counts down three minutes. An enabled poll event showing the sensor not leaking
 * opens the finish screen with the sensor_id and sensor_name extras. If the timer runs out first,
 * the failure screen opens.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.evdelia.library.AppSession;
import com.evdelia.library.app.HockeyActivity;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxSensor;

public class DetectionStatusActivity extends HockeyActivity {

    private AnimationDrawable checkAnimation;

    /**
     * Back does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The check animation starts once the window has focus, and again whenever focus returns.
        if (hasFocus && checkAnimation != null) {
            checkAnimation.start();
        }
    }

    private String sensorId;
    private String sensorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_status);

        ImageView checkImageView = (ImageView) findViewById(R.id.check_animation);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws.
        checkAnimation = (AnimationDrawable) checkImageView.getDrawable();

        Bundle extras = getIntent().getExtras();
        sensorId = extras.getString("sensor_id");
        sensorName = extras.getString("sensor_name");
    }

    @Override
    public void onResume() {
        super.onResume();
        LeakSmartApp.getBus().register(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        startService(i);

        timeoutTimer.cancel();
        // Cancel then start, so each resume gives a fresh three minutes with only one pending
        // countdown.
        timeoutTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the timer, so the failure screen cannot follow the finish screen.
        timeoutTimer.cancel();
        LeakSmartApp.getBus().unregister(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        startService(i);
    }

    /**
     * 180000 ms gives three minutes before onFinish runs.
     */
    int timeoutMillis = 180000;
    // Opens the failure screen when the sensor does not stop leaking in time
    CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {

            Bundle b = new Bundle();
            b.putString("sensor_id", sensorId);
            b.putString("sensor_name", sensorName);

            Intent intent = new Intent(getApplicationContext(), TestFailActivity.class);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

        }
    };

    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag flag) {
        if (flag.enabled) {
            boolean leaking = false;

            String id = sensorId;
            WaxHub hub = AppSession.getInstance().selectedHub;
            if (hub != null) {
                // A missing hub or sensor leaves leaking false, which counts as stopped and opens
                // the finish screen.
                WaxSensor sensor = hub.getSensorById(id);
                if (sensor != null) {
                    leaking = "leaking".equals(sensor.getState());
                }
            }

            if (!leaking) {

                Bundle b = new Bundle();
                b.putString("sensor_id", sensorId);
                b.putString("sensor_name", sensorName);

                // No NO_HISTORY flag is set and this screen is not finished; once it pauses, the
                // bus unregistration stops further events from reaching it.
                Intent intent = new Intent(getApplicationContext(), FinishPlaceActivity.class);
                intent.putExtras(b);
                startActivity(intent);

            }
        }
    }


}
