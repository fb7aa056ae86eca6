/*
 * Shows the supply-power step of pairing. The next button opens WaitForPairingActivity. The cancel
 * button and the back key both go through deactivatePairing, which may send a request to the hub
 * and closes the screen once that request is done. This is the same pattern as
 * PairingButtonActivity, with a different next screen.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.google.gson.Gson;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxDeviceRequest;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupplyPowerActivity extends HockeyActivity {
    ImageButton cancelPairingButton;
    Button nextButton;

    /**
     * Asks the hub to leave pairing mode, then closes the screen whatever the result.
     */
    private void deactivatePairing() {
        // The requests resource id of the selected hub in the app session is both the write target
        // and the id inside the gateway action.
        String requestsRid = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
        // With no requests resource, nothing is sent and the screen closes at once. Otherwise
        // finish() is called from the callbacks.
        if (!TextUtils.isEmpty(requestsRid)) {
            EvdeliaService service = ServiceGenerator.getRestService();
            Gson gson = ServiceGenerator.getGson();
            // The body is an Action wrapping a GatewayAction whose action is deactivatePairing,
            // serialized with the shared Gson from ServiceGenerator.
            WaxDeviceRequest.GatewayAction gatewayAction = new WaxDeviceRequest.GatewayAction();
            gatewayAction.setAction("deactivatePairing");
            gatewayAction.setId(requestsRid);
            WaxDeviceRequest.Action action = new WaxDeviceRequest.Action();
            action.setGateway(gatewayAction);
            String jsonData = gson.toJson(action);
            // Both callbacks only call finish, so success and failure look the same to the user.
            service.writeDataSource(requestsRid, jsonData,
                    new EvdeliaCallback<Response>() {
                        @Override
                        public void success(Response o, Response response) {
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            finish();
                        }
                    }
            );
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the helper, so leaving this step sends the same request that
        // cancel does.
        deactivatePairing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_power);

        cancelPairingButton = (ImageButton) findViewById(R.id.cancel_pairing);
        cancelPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivatePairing();
            }
        });

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        WaitForPairingActivity.class);
                // NO_HISTORY keeps WaitForPairingActivity off the back stack; this screen is not
                // finished, so it stays underneath.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }
}
