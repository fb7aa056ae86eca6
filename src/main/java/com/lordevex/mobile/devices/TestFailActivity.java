/*
 * Shows a test-failure screen for the named sensor, with three ways out. Cancel and back close it.
 * Retry opens PlaceActivity again with the same sensor_id and sensor_name extras. Troubleshooting
 * opens a web page in another app and closes this screen.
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

public class TestFailActivity extends HockeyActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fail);

        // Read in the Intent information
        Bundle bundle = getIntent().getExtras();
        // These are final so the retry listener can pass the same values on; the launching intent
        // must carry both extras.
        final String sensorId = bundle.getString("sensor_id");
        final String sensorName = bundle.getString("sensor_name");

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

        // Retry starts the placement step over with the same sensor. It builds a fresh Bundle
        // holding only the two sensor keys.
        Button retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("sensor_id", sensorId);
                bundle.putString("sensor_name", sensorName);
                Intent intent = new Intent(getApplicationContext(),
                        PlaceActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // This screen is not finished, and PlaceActivity opens on top of it with
                // NO_HISTORY.
                startActivity(intent);
            }
        });

        Button trouble_shooting_button = (Button) findViewById(R.id.trouble_shooting_button);
        trouble_shooting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent lets the system choose an app to show the address. This
                // screen then finishes, so returning does not land here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/faqs/")));
                finish();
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
