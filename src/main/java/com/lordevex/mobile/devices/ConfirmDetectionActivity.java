/*
 * Waits for a tested sensor, named by the sensor_id and sensor_name extras, to report a leak.
 * While resumed the screen listens on the app's event bus, keeps the polling service started and
 * runs a three-minute timer. Each enabled poll event checks the selected hub's copy of the sensor.
 * Once it reads leaking, the sensor is marked tested in the hub's custom info, that info is
 * written back through the REST service, and a successful write opens the detection status screen.
 * If the timer ends first, the failure screen opens instead.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfirmDetectionActivity extends HockeyActivity {

    private boolean timedOut = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    private String sensorId;
    private String sensorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_detection);

        Bundle extras = getIntent().getExtras();
        // getExtras must not be null; both values are passed on unchanged to whichever screen
        // comes next.
        sensorId = extras.getString("sensor_id");
        sensorName = extras.getString("sensor_name");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means poll events reach this screen only
        // while it is in the foreground.
        LeakSmartApp.getBus().register(this);
        Intent i = new Intent(this, PullAllService.class);
        // Paired with COMMAND_STOP sent from onPause; DetectionStatusActivity sends the same
        // pair.
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        startService(i);
        timedOut = false;
        // Cancelling first leaves a single pending countdown, which starts over from the full
        // duration on every resume.
        timeoutTimer.cancel();
        timeoutTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer on pause keeps the failure screen from opening after this screen has
        // moved on, including after the status screen was started.
        timeoutTimer.cancel();
        LeakSmartApp.getBus().unregister(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        startService(i);
    }

    /**
     * 180000 ms is three minutes; the tick interval equals the duration, so only onFinish does any
     * work.
     */
    int timeoutMillis = 180000;
    // Opens the failure screen when no leak was detected in time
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
        // NO_HISTORY drops the failure screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
    };

    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag flag) {
        // leaking becomes true only when a hub is selected, that hub has a sensor with this id,
        // and that sensor's state is exactly leaking.
        if (flag.enabled) {
            boolean leaking = false;

            String id = sensorId;
            WaxHub hub = AppSession.getInstance().selectedHub;
            if (hub != null) {
                WaxSensor sensor = hub.getSensorById(id);
                if (sensor != null) {
                    leaking = "leaking".equals(sensor.getState());
                }
            }

            if (leaking) {

                WaxHub currentHub = AppSession.getInstance().selectedHub;
                // The session's mapping list is changed in place, before the write is attempted.
                List<WaxNameMapping> mappings = currentHub.getCustomInfo().getNameMappings();
                if ( TextUtils.isEmpty(sensorId)) {
                }
                else {
                    // Mark the sensor as tested, adding a mapping for it if none exists yet
                    WaxNameMapping mapping = null;

                    for ( WaxNameMapping w: mappings){
                        if ( w.getId().equals(sensorId)){
                            mapping = w;
                            break;
                        }
                    }

                    if (mapping != null) {
                        // An existing mapping keeps its name and type; only tested is set to 1,
                        // and a repeat event sets it again.
                        mapping.setTested(1);
                    } else {
                        mapping = new WaxNameMapping();
                        mapping.setId(sensorId);
                        mapping.setType("sensor");
                        mapping.setName(sensorName);
                        mapping.setTested(1);
                        mappings.add(mapping);

                    }
                    // With an empty rid nothing is written and no screen opens.
                    final String rid = currentHub.getCustomInfoRid();
                    if (!TextUtils.isEmpty(rid)) {
                        ServiceGenerator.getRestService().writeDataSource(rid, ServiceGenerator.getGson().toJson(currentHub.getCustomInfo()), new EvdeliaCallback<Response>() {
                            @Override
                            public void success(Response o, Response response) {

                                Bundle b = new Bundle();
                                b.putString("sensor_id", sensorId);
                                b.putString("sensor_name", sensorName);

                                Intent intent = new Intent(getApplicationContext(), DetectionStatusActivity.class);
                                intent.putExtras(b);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {

                            }
                        });

                    }


                }
            }
        }
    }
}
