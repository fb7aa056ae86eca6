/*
 * Failure screen shown when the sensor could not be identified. It displays the name passed in and
 * offers three exits. Retry restarts the flow at NeedDampClothActivity with the same sensor
 * extras. Troubleshooting opens the support FAQ page and closes this screen, and cancel or back
 * just close it.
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

public class IdentifyFailActivity extends HockeyActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_fail);
        Bundle extras = getIntent().getExtras();
        // Kept final for the retry handler, which passes both values on unchanged.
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
                Intent dampClothIntent = new Intent(getApplicationContext(), NeedDampClothActivity.class);
                dampClothIntent.putExtras(args);
                // CLEAR_TOP closes the screens stacked above an existing NeedDampClothActivity in
                // the task, so repeated retries do not pile up copies.
                dampClothIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dampClothIntent);
            }
        });
        Button troubleShootingButton = (Button) findViewById(R.id.trouble_shooting_button);
        troubleShootingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to trouble shooting URL
                Intent troubleShootingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/faqs/"));
                // ACTION_VIEW hands the page to whichever app handles web links. This screen then
                // finishes, so returning from the browser does not land on it.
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
