/*
 * Second setup step: plays a power-up animation and, on Next, starts the connect step with the
 * hubName extra, then finishes itself. Cancel closes the screen, and back is disabled.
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

public class HubSetupPowerActivity extends HockeyActivity {
    AnimationDrawable powerAnimation;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_setup_power);

        // This cast requires the layout image to hold an AnimationDrawable.
        powerAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.hub_setup_power_animation)).getDrawable();

        ((ImageButton) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent nameIntent = new Intent(HubSetupPowerActivity.this.getApplicationContext(), HubSetupConnectActivity.class);
                // The name from the name step is only passed on and never read here.
                nameIntent.putExtra("hubName", getIntent().getStringExtra("hubName"));
                HubSetupPowerActivity.this.startActivity(nameIntent);
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // The animation starts only when focus is gained, since an AnimationDrawable cannot run
        // before its window is shown. Losing focus does not stop it.
        if (hasFocus) {
            powerAnimation.start();
        }
    }

    @Override
    public void onBackPressed() {
        //prevent back button
    }
}
