/*
 * Asks the user to confirm disconnecting Nest. "Disconnect" calls NestApi.logout() and closes the
 * screen; "Nevermind" closes it and changes nothing.
 */
package com.lordevex.mobile.nest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;

public class NestHvacWarningActivity extends HockeyActivity {

    NestApi controller = new NestApi();
    ToastHelper messages = new ToastHelper();

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hvac_warning);

        Button disconnectButton = (Button)findViewById(R.id.disconnect_button);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The screen closes as soon as logout() returns, and nothing checks whether logout
                // worked.
                controller.logout();
                finish();
            }
        });

        Button nevermindButton = (Button)findViewById(R.id.nevermind_button);
        nevermindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

}
