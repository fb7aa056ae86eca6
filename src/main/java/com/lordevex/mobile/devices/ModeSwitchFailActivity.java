/*
 * Failure screen for a mode switch, reusing the identify-failure layout and its button ids. It
 * shows the sensor name from the extras. Retry reopens FinishPlaceActivity with the same sensor_id
 * and sensor_name so a mode can be chosen again. Troubleshooting opens the support FAQ page and
 * closes this screen, and cancel or back close it.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class ModeSwitchFailActivity extends HockeyActivity {


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_fail);
        Bundle extras = getIntent().getExtras();
        // Both extras must be present in the starting intent; they are forwarded unchanged on
        // retry.
        final String sensorId = extras.getString("sensor_id");
        final String sensorName = extras.getString("sensor_name");
        TextView nameField = (TextView) findViewById(R.id.sensor_name);
        nameField.setText(sensorName);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("sensor_id", sensorId);
                args.putString("sensor_name", sensorName);
                Intent modeIntent = new Intent(getApplicationContext(), FinishPlaceActivity.class);
                modeIntent.putExtras(args);
                // CLEAR_TOP closes the screens stacked above an existing FinishPlaceActivity. A
                // newly created instance's onCreate resets the session mode to 0 before the choice
                // is offered.
                modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(modeIntent);
            }
        });
        Button troubleShootingButton = (Button) findViewById(R.id.trouble_shooting_button);
        troubleShootingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to trouble shooting URL
                Intent troubleShootingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/faqs/"));
                // The page opens in whichever app handles web links, and this screen finishes so
                // it is skipped on return.
                startActivity(troubleShootingIntent);
                finish();
            }
        });
    }

    /**
     * The lifecycle overrides only delegate to the parent.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
