/*
 * Final setup step: registers the hub with the cloud portal, then writes its name into the
 * account, ticking off status lines as each call returns. compute reads the user and portal from
 * AppSession, plus the mac and hubName extras, and posts a create-device request for the portal.
 * Its success callback walks the returned device's aliases and writes a JSON record for each data
 * source named custom_info, mapping the gateway to the chosen name. Either failure shows the two
 * error lines. The final callback on each path enables OK, which leads to the splash screen.
 */
package com.lordevex.mobile.hub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.async.TaskExecutor;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.PortalTag;
import com.evdelia.library.api.restful.device.Device;
import com.evdelia.library.api.restful.user.User;
import com.google.gson.Gson;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;
import com.lordevex.mobile.component.WaxCustomInfo;
import com.lordevex.mobile.component.WaxNameMapping;

import logging.core.Logger;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HubSetupStatusActivity extends HockeyActivity {
    /**
     * statusText1 to statusText5 form a checklist revealed in order; the two error lines appear on
     * either failure.
     */
    TextView statusText1, statusErrorText1, statusErrorText2;
    TextView statusText2, statusText3, statusText4, statusText5;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();

        setContentView(R.layout.activity_hub_setup_status);

        statusText1 = (TextView) findViewById(R.id.status_1);
        statusErrorText1 = (TextView) findViewById(R.id.status_error_1);
        statusErrorText2 = (TextView) findViewById(R.id.status_error_2);

        statusText1 = (TextView) findViewById(R.id.status_1);
        statusText2 = (TextView) findViewById(R.id.status_2);
        statusText3 = (TextView) findViewById(R.id.status_3);
        statusText4 = (TextView) findViewById(R.id.status_4);
        statusText5 = (TextView) findViewById(R.id.status_5);

        TaskExecutor.runTask(new SafeAsyncTask<Void, Void, Void>(this) {

            @Override
            protected void onPreExecute() {

            }

            @Override
            public Void compute(Void... params) throws Exception {
                final EvdeliaService restService = ServiceGenerator.getRestService();
                final AppSession appState = AppSession.getInstance();
                final PortalTag portalTag = appState.portalTag;
                User user = appState.user;
                final String hubName = getIntent().getStringExtra("hubName");

                // Without a signed-in user with an id and a portal tag, this returns before any
                // request. No status line changes, and this code never enables OK.
                if (user == null || TextUtils.isEmpty(user.getId()) || portalTag == null) {
                    return null;
                }

                String portalId = portalTag.getPortalId();

                if(TextUtils.isEmpty(portalId))
                    return null;

                // The mac comes from the scan or manual screen.
                String mac = extras.getString("mac");

                if(TextUtils.isEmpty(portalId) || TextUtils.isEmpty(mac)) {
                    // A missing or empty mac throws here. onError below ignores the exception, so
                    // the screen shows no error.
                    throw new IllegalArgumentException();
                }

                final Device device = new Device();

                // The serial is the lowercased MAC; for example, A1B2C30000D4E5F6 becomes
                // a1b2c30000d4e5f6.
                device.setSn(mac.toLowerCase());
                device.setModel("gateway_v2");
                device.setVendor("lordevex");
                device.setType("vendor");

                // The request completes through the callback. compute returns null right after
                // posting it, and the callbacks, not onResult, update the screen.
                restService.createPortalDevices(portalId, device, new EvdeliaCallback<Device>() {
                    @Override
                    public void success(final Device device, final Response response) {
                        statusText1.setEnabled(false);
                        statusText1.setText("Connected to cloud.");
                        statusText2.setVisibility(View.VISIBLE);

                        Gson gson = ServiceGenerator.getGson();

                        // Aliases map a data-source key to a list of names, and a write is sent
                        // for each occurrence of custom_info. If no alias lists it, no write is
                        // sent and this path never enables OK.
                        for (final Map.Entry<String, List<String>> entry : device.getInfo().getAliases().entrySet()) {
                            for (final String dataSource : entry.getValue()) {
                                switch (dataSource) {
                                    case "custom_info":
                                        final WaxCustomInfo info = new WaxCustomInfo();

                                        // The email field is filled from appState.userId, not from
                                        // the User object checked above.
                                        info.setEmail(appState.userId);

                                        final WaxNameMapping mapping = new WaxNameMapping();
                                        mapping.setId("gateway");
                                        mapping.setName(hubName);
                                        mapping.setType("gateway");
                                        // One name mapping, with id and type gateway, carries the
                                        // name chosen in the first setup step.
                                        info.getNameMappings().add(mapping);

                                        String configAsString = gson.toJson(info);
                                        Logger.log(configAsString);
                                        // The record is written to the alias key, not to the
                                        // device id.
                                        restService.writeDataSource(entry.getKey(), configAsString, new EvdeliaCallback<Response>() {
                                            @Override
                                            public void success(final Response body, final Response response) {
                                                statusText2.setEnabled(false);
                                                statusText2.setText("Account updated.");
                                                statusText3.setVisibility(View.VISIBLE);
                                                statusText4.setVisibility(View.VISIBLE);
                                                statusText5.setVisibility(View.VISIBLE);

                                                findViewById(R.id.ok_button).setEnabled(true);
                                            }

                                            @Override
                                            public void failure(final RetrofitError error) {
                                                // As a failed registration, this shows the error
                                                // lines and still enables OK.
                                                statusText2.setEnabled(false);
                                                statusText2.setText("Account update failed.");
                                                statusErrorText1.setVisibility(View.VISIBLE);
                                                statusErrorText2.setVisibility(View.VISIBLE);

                                                findViewById(R.id.ok_button).setEnabled(true);
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        // The first line's text changes, but it stays enabled, unlike on the
                        // success path.
                        statusText1.setText("Activation Failed.");
                        statusErrorText1.setVisibility(View.VISIBLE);
                        statusErrorText2.setVisibility(View.VISIBLE);

                        findViewById(R.id.ok_button).setEnabled(true);
                    }
                });
                return null;
            }

            // Nothing to do here; the request callbacks drive the screen.
            @Override
            public void onResult(final Void result) {

            }

            @Override
            public void onError(final Exception e) {

            }
        });


        ((Button) findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent splashIntent = new Intent(HubSetupStatusActivity.this.getApplicationContext(),
                        SplashActivity.class);
                // Opens the splash screen and closes this one; NO_HISTORY keeps the splash screen
                // out of the back stack once it is left.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                HubSetupStatusActivity.this.startActivity(splashIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //prevent back button
    }
}
