/*
 * Puts the selected hub into pairing mode while this screen is open, and takes it out when the
 * user cancels or presses back. onCreate sends an activatePairing gateway request and wires the
 * cancel button. onResume and onPause register or unregister on the bus and start or stop
 * PullAllService. Each enabled poll event opens PairingButtonActivity while the hub status reports
 * pairing mode. Both requests are a WaxDeviceRequest.Action holding a GatewayAction whose id is
 * the device-requests rid, serialized with the shared Gson.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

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

public class WaitForPairingActivity extends HockeyActivity {
    /**
     * Its click runs the same deactivatePairing path as back.
     */
    Button cancelPairingButton;

    /**
     * Closes the screen after the request returns, whether it succeeds or fails. With an empty
     * rid, nothing is sent and the screen closes at once.
     */
    private void deactivatePairing() {
        // The rid is read from the session at call time, so the request targets whichever hub is
        // selected now.
        String deviceRequestsRid = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
        if(!TextUtils.isEmpty(deviceRequestsRid)) {
            EvdeliaService evdelia = ServiceGenerator.getRestService();
            Gson gson = ServiceGenerator.getGson();
            WaxDeviceRequest.GatewayAction ga = new WaxDeviceRequest.GatewayAction();
            ga.setAction("deactivatePairing");
            // The gateway id is the same rid that the request is written to.
            ga.setId(deviceRequestsRid);
            WaxDeviceRequest.Action requestAction = new WaxDeviceRequest.Action();
            requestAction.setGateway(ga);
            String action = gson.toJson(requestAction);
            evdelia.writeDataSource(deviceRequestsRid, action, new EvdeliaCallback<Response>() {
                @Override
                public void success(Response object, Response response) {
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // close the screen even when the request fails
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Back turns pairing off instead of just closing; the screen closes only after the request
     * returns.
     */
    public void onBackPressed() {
        deactivatePairing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_for_pairing);
        cancelPairingButton = (Button) findViewById(R.id.cancel_pairing_button);
        cancelPairingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deactivatePairing();
            }
        });

        // Activation is sent once per creation, not per resume; with an empty rid nothing is sent,
        // but the screen still opens and polls.
        String deviceRequestsRid = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
        if(!TextUtils.isEmpty(deviceRequestsRid)) {
            EvdeliaService evdelia = ServiceGenerator.getRestService();
            Gson gson = ServiceGenerator.getGson();
            WaxDeviceRequest.GatewayAction ga = new WaxDeviceRequest.GatewayAction();
            ga.setAction("activatePairing");
            ga.setId(deviceRequestsRid);
            WaxDeviceRequest.Action requestAction = new WaxDeviceRequest.Action();
            requestAction.setGateway(ga);
            String action = gson.toJson(requestAction);
            // Both outcomes are ignored; the polled hub status shows whether pairing mode took
            // effect.
            evdelia.writeDataSource(deviceRequestsRid, action, new EvdeliaCallback<Response>() {
                @Override
                public void success(Response object, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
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
        LeakSmartApp.getBus().register(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        startService(i);
    }


    @Override
    public void onPause() {
        super.onPause();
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
        WaxHub hub = session.selectedHub;
        boolean in_pairing_mode = hub.getSystemStatus().getHub().inPairingMode();
        // Opening PairingButtonActivity pauses this screen, and onPause unregisters it from the
        // bus, so no further polls start it again until this screen resumes; NO_HISTORY keeps that
        // activity off the back stack.
        if(in_pairing_mode) {
            Intent i = new Intent(getApplicationContext(), PairingButtonActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }
    }

}
