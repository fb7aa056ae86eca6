/*
 * Shows the sensor's name while the user looks for the sensor, then routes them on. Found leads to
 * LocationActivity and not found leads to IdentifyFailActivity. Both carry the same "sensor_id"
 * and "sensor_name" extras this screen received; cancel and back simply close it.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class IdentifyActivity extends HockeyActivity  {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);
        Bundle extras = getIntent().getExtras();
        // Final so the click handlers can capture them. Extras are read without a null check, so
        // the starting intent must supply them.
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
        Button foundButton = (Button) findViewById(R.id.found_button);
        foundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("sensor_id", sensorId);
                args.putString("sensor_name", sensorName);
                Intent locationIntent = new Intent(getApplicationContext(), LocationActivity.class);
                locationIntent.putExtras(args);
                // CLEAR_TOP reuses a LocationActivity already in the task and closes the screens
                // above it. NO_HISTORY keeps it off the back stack once the flow moves on.
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(locationIntent);
            }
        });
        Button notFoundButton = (Button) findViewById(R.id.not_found_button);
        notFoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("sensor_id", sensorId);
                args.putString("sensor_name", sensorName);
                Intent notFoundIntent = new Intent(getApplicationContext(), IdentifyFailActivity.class);
                notFoundIntent.putExtras(args);
                // Only CLEAR_TOP is added here, so unlike the found path the failure screen stays
                // on the back stack.
                notFoundIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(notFoundIntent);
            }
        });
    }

    /**
     * The lifecycle overrides only delegate to the parent; nothing is refreshed on resume.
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
