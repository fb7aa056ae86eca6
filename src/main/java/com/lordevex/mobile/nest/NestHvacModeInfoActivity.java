/*
 * Shows a fixed info layout about the HVAC mode. Its back button only finishes the activity, which
 * returns to the screen that opened it.
 */
package com.lordevex.mobile.nest;

import android.os.Bundle;
import android.view.View;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

/**
 * Tells what the HVAC mode of a sensor does with the linked thermostat.
 */
public class NestHvacModeInfoActivity extends HockeyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_hvac_mode_info);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned to the caller, so starting this with or without a request
                // code makes no difference.
                finish();
            }
        });
    }
}
