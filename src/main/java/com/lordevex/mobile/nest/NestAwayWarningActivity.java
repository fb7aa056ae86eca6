/*
 * Warns that a Nest structure has gone into Away mode and offers to close a water valve. The
 * structure name comes from the "structure_name" extra and fills the "[]" placeholder in the
 * layout text. "Close" writes a JSON close request for the first valve of the selected hub to the
 * hub's device-requests data source, then closes the screen; "Nevermind" just closes it.
 */
package com.lordevex.mobile.nest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.google.gson.Gson;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxDeviceRequest.Action;
import com.lordevex.mobile.component.WaxDeviceRequest.ValveAction;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxValve;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;

public class NestAwayWarningActivity extends HockeyActivity {

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_away_warning);

        // Extract nest structure name passed to this activity through the Intent
        String structureName = getIntent().getExtras().getString("structure_name");

        // Insert the structure name into the text in the main text view
        TextView mainText = (TextView)findViewById(R.id.main_text);
        // The cast needs the view to hold a plain String; getText() is declared to return
        // CharSequence.
        String mainString = (String)mainText.getText();

        if(structureName != null) {
            // Every "[]" is replaced, so "Your [] is Away" with "Home" becomes "Your Home is
            // Away".
            mainString = mainString.replace("[]", structureName);
        } else {
            // With no name, the text is shown with "[]" still in it.
            Timber.d("Nest structure name is null");
        }

        mainText.setText(mainString);

        // Assign button handlers
        Button closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request the first valve to close, then close the activity

                WaxHub hub = AppSession.getInstance().selectedHub;
                String deviceRequestsRid = hub.getDeviceRequestsRid();

                // With no rid, or a hub that has no valves, nothing is sent and the tap only
                // closes the screen.
                if (!TextUtils.isEmpty(deviceRequestsRid)){
                    EvdeliaService exoService = ServiceGenerator.getRestService();
                    Gson gson = ServiceGenerator.getGson();

                    List<WaxValve> valves = hub.getValves();
                    // Only the valve at index 0 of the hub's list gets the close request.
                    if (valves.size() > 0) {
                        ValveAction change = new ValveAction();
                        change.setAction("close");
                        change.setId(valves.get(0).getId());

                        Action request = new Action();
                        request.setValve(change);

                        // The request is serialized with the service's own Gson, so the JSON
                        // matches that service's field naming.
                        exoService.writeDataSource(deviceRequestsRid, gson.toJson(request), new EvdeliaCallback<Response>() {
                            @Override
                            public void success(Response result, Response response) {
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                finish();
                            }
                        });
                    }
                }

                // Runs on every tap, right after the write is queued; the screen does not wait for
                // the write's callbacks.
                finish();
            }
        });

        Button nevermindButton = (Button)findViewById(R.id.nevermind_button);
        // Leaves the valve as it is.
        nevermindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close activity
                finish();
            }
        });
    }
}
