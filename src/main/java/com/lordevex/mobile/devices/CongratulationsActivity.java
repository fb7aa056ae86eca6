/*
 * Ends a sensor test with two choices. Finish opens the alert setup screen and passes on the
 * sensor_id extra. Finishing later first asks for confirmation in a dialog and, if the user
 * continues, closes this screen with RESULT_OK.
 */
package com.lordevex.mobile.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lordevex.mobile.R;

public class CongratulationsActivity extends Activity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);

        Bundle extras = getIntent().getExtras();
        // Final so the click listener can pass it on; getExtras must not be null.
        final String sensorId = extras.getString("sensor_id");

        // Inside the anonymous listeners this would refer to the listener, so the activity is
        // captured here for use as a Context.
        final Activity thisActivity = this;
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("sensor_id", sensorId);

                Intent intent = new Intent(thisActivity, EnableAlertsActivity.class);
                intent.putExtras(b);
                // NO_HISTORY keeps the alert screen off the back stack, while this screen stays
                // open beneath it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        findViewById(R.id.finish_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);

                View dialogView = View.inflate(thisActivity, R.layout.dialog_continue_without_alerts, null);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialogView.findViewById(R.id.go_back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Go back only closes the dialog and leaves this screen open.
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        // The result is set before finish so that an activity which started this
                        // one for a result receives RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });

                dialog.show();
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
