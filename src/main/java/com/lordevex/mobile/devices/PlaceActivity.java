/*
 * Shows the named sensor and routes on two answer buttons. The found button opens
 * ConfirmDetectionActivity and the not-found button opens TestFailActivity. Both pass on the
 * sensor_id and sensor_name extras read from the incoming intent. Cancel and back simply close the
 * screen.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class PlaceActivity extends HockeyActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);
        // These are final locals so the click listeners below can capture them.
        final String sensorId;
        final String sensorName;

        // Read in the Intent information
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; both values are read once here and passed on
        // unchanged.
        sensorId = bundle.getString("sensor_id");
        sensorName = bundle.getString("sensor_name");

        // Show the screen information
        TextView sensorNameView = (TextView) findViewById(R.id.sensor_name);
        sensorNameView.setText(sensorName);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button foundButton = (Button) findViewById(R.id.found_button);
        foundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Bundle is built on each click rather than reusing the incoming one, and
                // it holds only the two sensor keys.
                Bundle bundle = new Bundle();
                bundle.putString("sensor_id", sensorId);
                bundle.putString("sensor_name", sensorName);
                Intent intent = new Intent(getApplicationContext(),
                        ConfirmDetectionActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        Button notFoundButton = (Button) findViewById(R.id.not_found_button);
        notFoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("sensor_id", sensorId);
                bundle.putString("sensor_name", sensorName);
                Intent intent = new Intent(getApplicationContext(),
                        TestFailActivity.class);
                intent.putExtras(bundle);
                // NO_HISTORY keeps the next screen off the back stack. This screen is not
                // finished, so back from there returns here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
