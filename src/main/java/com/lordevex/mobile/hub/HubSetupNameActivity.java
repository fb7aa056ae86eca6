/*
 * First step of hub setup: the user enters a hub name, which travels as the hubName extra to the
 * power step and on through every later setup screen. An empty field shows a toast and stays here.
 * Cancel closes the screen, and back is disabled.
 */
package com.lordevex.mobile.hub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class HubSetupNameActivity extends HockeyActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_setup_name);
        ((ImageButton) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final EditText hubNameEdit = (EditText) findViewById(R.id.hub_name_edit);

        ((Button) findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final String name = hubNameEdit.getText().toString();
                // This checks the raw field length with no trimming, so a name made only of spaces
                // is accepted.
                if (hubNameEdit.length() > 0) {
                    final Intent nameIntent = new Intent(HubSetupNameActivity.this.getApplicationContext(), HubSetupPowerActivity.class);

                    nameIntent.putExtra("hubName", name);
                    // With NO_HISTORY plus finish, the power step does not stay in the back stack
                    // once it is left.
                    nameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    HubSetupNameActivity.this.startActivity(nameIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please provide a name for your Hub.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        //prevent back button
    }
}
