/*
 * Fallback to scanning: the user types the hub's MAC by hand and it is checked against a fixed
 * pattern. A match goes on to the status screen along with the hubName extra, and a mismatch shows
 * a toast and keeps the screen. The back key is disabled.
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

import java.util.regex.Pattern;

public class HubSetupManualActivity extends HockeyActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_setup_manual);

        ((ImageButton) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final EditText macEdit = (EditText) findViewById(R.id.mac_edit);

        ((Button) findViewById(R.id.finish_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //validate the mac
                final String mac = macEdit.getText().toString();
                // Accepts exactly 16 letters or digits with 0000 in positions 7 to 10. For
                // example, A1B2C30000D4E5F6 passes, while A1B2C3D4E5F6 (12 characters) or any
                // value with a dash fails. Case is kept as typed, and the status screen lowercases
                // it.
                final Pattern p = Pattern.compile("^[a-zA-Z0-9]{6}0000[a-zA-Z0-9]{6}$");
                if(p.matcher(mac).matches()) {
                    final Intent nameIntent = new Intent(HubSetupManualActivity.this.getApplicationContext(), HubSetupStatusActivity.class);
                    nameIntent.putExtra("mac", mac);
                    nameIntent.putExtra("hubName", getIntent().getStringExtra("hubName"));
                    // NO_HISTORY keeps the status screen out of the back stack once the user
                    // leaves it.
                    nameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    HubSetupManualActivity.this.startActivity(nameIntent);
                    finish();
                } else {
                    //alert error, accept mac again
                    Toast.makeText(getApplicationContext(), "There was a problem with your MAC. Please try again, or contact leakSmart support.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        //prevent back button
    }
}
