/*
 * Third step of hub setup: shows a looping connect animation and, on Next, moves to the scan
 * screen, forwarding the hubName extra it received. Cancel closes the step, and the back key is
 * swallowed so the user leaves only through these buttons.
 */
package com.lordevex.mobile.hub;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class HubSetupConnectActivity extends HockeyActivity {
    AnimationDrawable connectAnimation;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_setup_connect);

        // The layout image must hold an AnimationDrawable, or this cast fails.
        connectAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.hub_setup_connect_animation)).getDrawable();

        ((ImageButton) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent nameIntent = new Intent(HubSetupConnectActivity.this.getApplicationContext(), HubSetupScanActivity.class);
                nameIntent.putExtra("hubName", getIntent().getStringExtra("hubName"));
                HubSetupConnectActivity.this.startActivity(nameIntent);
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // The animation starts here rather than in onCreate because an AnimationDrawable only runs
        // once its window is shown. This runs whether focus is gained or lost.
        connectAnimation.start();
    }

    @Override
    public void onBackPressed() {
        //prevent back button
    }
}
