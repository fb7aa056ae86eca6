/*
 * Asks the user to name where the sensor is placed and passes that text to TestModeActivity as
 * "sensor_name", along with the received "sensor_id". A text watcher keeps OK enabled only while
 * the field is non-empty, and cancel or back close the screen.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class LocationActivity extends HockeyActivity  {

    /**
     * Held as fields so the text watcher and click handlers created in onCreate can reach them.
     */
    Button cancelButton;
    Button okButton;
    EditText locationEdit;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        Bundle extras = getIntent().getExtras();
        final String sensorId = extras.getString("sensor_id");

        cancelButton = (Button) findViewById(R.id.cancel_button);
        okButton = (Button) findViewById(R.id.ok_button);
        locationEdit = (EditText) findViewById(R.id.location_edit);

        locationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit. Clearing the field gives length 0 and disables OK, and
                // typing one character, even a space, enables it. The state before any edit comes
                // from the layout.
                okButton.setEnabled(locationEdit.getText().toString().length() > 0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("sensor_id", sensorId);
                // The typed location becomes the sensor name carried forward; it is read from the
                // same view as locationEdit.
                args.putString("sensor_name", ((TextView) findViewById(R.id.location_edit)).getText().toString());
                Intent testModeIntent = new Intent(getApplicationContext(), TestModeActivity.class);
                testModeIntent.putExtras(args);
                testModeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NO_HISTORY drops TestModeActivity once the user leaves it, and CLEAR_TOP closes
                // the screens above an existing one.
                testModeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(testModeIntent);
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
