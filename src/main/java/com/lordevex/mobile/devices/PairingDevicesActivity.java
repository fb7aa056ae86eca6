/*
 * Shows a running device tally while pairing is under way. While the screen is in front it is
 * registered on the app bus and has sent COMMAND_START to PullAllService; onPause reverses both
 * steps in the same order, so the two methods must stay paired. Each enabled ToggleFlag event
 * refreshes the valve and sensor counts from the selected hub. When the hub's status reports that
 * pairing mode is off, the event opens PairingTimedOutActivity. The cancel and all-paired buttons
 * go straight to BeSureToTestActivity, while back first sends a deactivatePairing request.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.component.WaxDeviceRequest;
import com.lordevex.mobile.component.WaxHub;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PairingDevicesActivity extends HockeyActivity {
    ImageButton cancelPairingButton;
    Button allDevicesPairedButton;

    @Override
    public void onBackPressed() {
        // Ask the hub to leave pairing mode, then move on whatever the result.
        String requestsRid = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
        // When the hub has no requests resource, this branch is skipped and back does nothing: the
        // screen neither closes nor moves on.
        if (!TextUtils.isEmpty(requestsRid)) {
            EvdeliaService service = ServiceGenerator.getRestService();
            Gson gson = ServiceGenerator.getGson();
            // This is the same gateway action body that PairingButtonActivity builds: an Action
            // wrapping a GatewayAction, serialized with the shared Gson.
            WaxDeviceRequest.GatewayAction gatewayAction = new WaxDeviceRequest.GatewayAction();
            gatewayAction.setAction("deactivatePairing");
            gatewayAction.setId(requestsRid);
            WaxDeviceRequest.Action action = new WaxDeviceRequest.Action();
            action.setGateway(gatewayAction);
            String jsonData = gson.toJson(action);
            service.writeDataSource(requestsRid, jsonData,
                    new EvdeliaCallback<Response>() {
                        // Success and failure both open BeSureToTestActivity, so a failed request
                        // does not hold up the flow; this screen itself is not finished.
                        @Override
                        public void success(Response o, Response response) {
                            Intent intent = new Intent(getApplicationContext(),
                                    BeSureToTestActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Intent intent = new Intent(getApplicationContext(),
                                    BeSureToTestActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }
                    }
            );
        }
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
        // Registering here and unregistering in onPause means onPullAllDoneEvent only runs while
        // the screen is in front.
        LeakSmartApp.getBus().register(this);

        Intent toggle = new Intent(this, PullAllService.class);
        // The service is driven by commands sent through startService: COMMAND_START here, and
        // COMMAND_STOP the same way in onPause.
        toggle.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        startService(toggle);
    }

    @Override
    public void onPause() {
        super.onPause();
        LeakSmartApp.getBus().unregister(this);

        Intent toggle = new Intent(this, PullAllService.class);
        toggle.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        startService(toggle);
    }

    /**
     * Otto delivers each posted ToggleFlag to this method while the screen is registered; events
     * with enabled false are ignored.
     */
    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag toggleFlag) {
        if (toggleFlag.enabled) {
            WaxHub hub = AppSession.getInstance().selectedHub;
            int valveCount = hub.getValves().size();
            int sensorCount = hub.getSensors().size();
            TextView device_total = (TextView) findViewById(R.id.device_total);
            // The singular form is used only for exactly one device. For example, 1 valve and 0
            // sensors gives "1 device in your system", while 0 gives "0 devices".
            if (valveCount + sensorCount == 1) {
                device_total.setText(String.format("%d device in your system", valveCount + sensorCount));
            }
            else {
                device_total.setText(String.format("%d devices in your system", valveCount + sensorCount));
            }
            TextView device_count = (TextView) findViewById(R.id.device_count);
            // Each part takes its plural ending on its own count, so 2 valves and 1 sensor give "2
            // valves + 1 sensor", and 0 takes the plural.
            String valveText = valveCount == 1 ? "" : "s";
            String sensorText = sensorCount == 1 ? "" : "s";
            device_count.setText(String.format("%d valve%s + %d sensor%s", valveCount, valveText, sensorCount, sensorText));

            // The pairing-mode check runs on every enabled event, after the counts have been
            // shown, so the tally is current when the timed-out screen opens.
            if (!AppSession.getInstance().selectedHub.getSystemStatus().getHub().inPairingMode()) {
                // If the hub is no longer in pairing mode, then we must have timed out.
                Intent intent = new Intent(getApplicationContext(),
                        PairingTimedOutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_devices);

        cancelPairingButton = (ImageButton) findViewById(R.id.cancel_pairing);
        cancelPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel skips the deactivatePairing request that back sends and opens
                // BeSureToTestActivity directly, as the all-paired button below does too.
                Intent intent = new Intent(getApplicationContext(),
                        BeSureToTestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        allDevicesPairedButton = (Button) findViewById(R.id.all_devices_paired_button);
        allDevicesPairedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        BeSureToTestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }
}
