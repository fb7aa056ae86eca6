/*
 * Puts one sensor into detect-only mode, saves its name as a tested entry in the selected hub's
 * custom info, and moves on to PlaceActivity once two things have happened: the custom-info write
 * has succeeded and a poll shows the sensor in mode 1. onCreate reads the sensor id and name from
 * the launching intent. onResume sends the mode command, updates or adds the name mapping and
 * writes the whole custom info back. onPullAllDoneEvent checks each poll result. The two boolean
 * flags let the write callback or the poll handler, whichever finishes last, start PlaceActivity.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.component.WaxDevice;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Puts a sensor into detect-only mode, stores its name in the hub's custom info
 * and opens PlaceActivity once the sensor reports that mode.
 */
public class TestModeActivity extends HockeyActivity {
    /**
     * Set from the sensor_id extra; it goes into the mode command, is matched against polled
     * device ids and is passed on to PlaceActivity.
     */
    private String sensorId;
    private String sensorName;
    /**
     * Rid of the hub's device-requests data source, which receives the mode command.
     */
    private String deviceRequestsRid;
    private WaxHub hub;
    /**
     * Set once the custom-info write succeeds, so a later poll event may start PlaceActivity.
     */
    private boolean navigateWhenFound;
    /**
     * Set when a poll shows the sensor in mode 1, so the write callback can navigate at once if
     * the poll came first.
     */
    private boolean sensorFound;

    @Override
    public void onBackPressed() {
        // Back only closes this screen; no request is sent to undo the mode change.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mode);

        // get bundle
        Bundle bundle = getIntent().getExtras();
        // Both extras are read with no defaults; a missing sensor_id leaves sensorId null, and
        // onResume then skips all name-mapping work.
        sensorId = bundle.getString("sensor_id");
        sensorName = bundle.getString("sensor_name");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration is undone in onPause, so poll events reach this screen only while it is
        // in front.
        LeakSmartApp.getBus().register(this);

        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        startService(i);

        EvdeliaService evdelia = ServiceGenerator.getRestService();
        // With sensorId "s1" the body is {"sensor":{"id":"s1","action":"setDetectOnlyMode"}}.
        String s = String.format("{\"sensor\":{\"id\":\"%s\",\"action\":\"setDetectOnlyMode\"}}", sensorId);
        hub = AppSession.getInstance().selectedHub;
        deviceRequestsRid = hub.getDeviceRequestsRid();
        // This is sent again on every resume, and both outcomes are ignored; only the poll
        // confirms the mode.
        evdelia.writeDataSource(deviceRequestsRid, s, new EvdeliaCallback<Response>() {
            @Override
            public void success(Response object, Response response) { }

            @Override
            public void failure(RetrofitError error) { }
        });

        // hub.getCustomInfo() is serialized again below, so these edits are sent only if this is
        // the list that the custom info holds.
        List<WaxNameMapping> nameMappings = hub.getCustomInfo().getNameMappings();

        if (!TextUtils.isEmpty(sensorId)) {
            WaxNameMapping nameMapping = null;
            // Linear search that stops at the first mapping with this id; any later duplicate is
            // left unchanged.
            for (WaxNameMapping m : nameMappings) {
                if (m.getId().equals(sensorId)) {
                    nameMapping = m;
                    break;
                }
            }
            if (nameMapping != null) {
                nameMapping.setName(sensorName);
                // An existing entry keeps its type and other fields; only the name and the tested
                // value are replaced.
                nameMapping.setTested(-1);
            }
            else {
                // Add new name mapping
                WaxNameMapping item = new WaxNameMapping();
                item.setId(sensorId);
                item.setType("sensor");
                item.setName(sensorName);
                item.setTested(-1);
                nameMappings.add(item);
            }

            final String customInfoRid = hub.getCustomInfoRid();
            // With no custom-info rid nothing is written, navigateWhenFound stays false and this
            // screen never opens PlaceActivity.
            if(!TextUtils.isEmpty(customInfoRid)) {
                Gson gson = ServiceGenerator.getGson();
                // The whole custom-info object is written, not only the changed mapping.
                String customInfoString = gson.toJson(hub.getCustomInfo());
                ServiceGenerator.getRestService().writeDataSource(customInfoRid, customInfoString, new EvdeliaCallback<Response>() {
                    @Override
                    public void success(Response object, Response response) {
                        // Set even before the sensor reports mode 1, so the poll handler can
                        // navigate later.
                        navigateWhenFound = true;
                        if (sensorFound) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sensor_id", sensorId);
                            bundle.putString("sensor_name", sensorName);
                            Intent i = new Intent(getApplicationContext(), PlaceActivity.class);
                            i.putExtras(bundle);
                            // NO_HISTORY keeps PlaceActivity off the back stack once the user
                            // leaves it.
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // navigateWhenFound stays false after a failure, so mode-1 polls do not
                        // move on until a later resume retries the write.
                        ToastHelper.showToast(TestModeActivity.this, getString(R.string.network_error));
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll service started in onResume.
        LeakSmartApp.getBus().unregister(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        startService(i);
    }

    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag flag) {
        // An event with a disabled flag is ignored.
        if (!flag.enabled) return;
        // Reads the hub from the session at each event, not the hub field saved in onResume.
        for (WaxSensor sensor : AppSession.getInstance().selectedHub.getSensors()) {
            WaxDevice device = sensor.getWaxDevice();
            // A sensor without a device record cannot match the id and is skipped.
            if (device == null) continue;
            if (device.getId().equals(sensorId)) {
                // Detected
                int mode = sensor.getMode();
                // Mode 1 matches setDetectOnlyMode in WaitForModeActivity's targetMode mapping;
                // any other mode leaves sensorFound unchanged until the next poll.
                if (mode == 1) {
                    sensorFound = true;
                    // If the custom-info write has already succeeded, this event starts
                    // PlaceActivity; otherwise the write callback does.
                    if (navigateWhenFound) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sensor_id", sensorId);
                        bundle.putString("sensor_name", sensorName);
                        Intent i = new Intent(getApplicationContext(), PlaceActivity.class);
                        i.putExtras(bundle);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(i);
                    }
                }
            }
        }
    }
}
