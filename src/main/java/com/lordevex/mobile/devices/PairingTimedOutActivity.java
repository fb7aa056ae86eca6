/*
 * Shows how many valves and sensors the selected hub holds once pairing has timed out. The done
 * button closes the screen, and pair-more opens WaitForPairingActivity to go round again. The
 * counts are read once, in onCreate.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxHub;

public class PairingTimedOutActivity extends HockeyActivity {

    Button pairingDoneButton;
    Button pairMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_timed_out);
        WaxHub hub = AppSession.getInstance().selectedHub;
        int valveCount = hub.getValves().size();
        int sensorCount = hub.getSensors().size();
        TextView device_total = (TextView) findViewById(R.id.device_total);
        // The total is singular only at exactly one: 1 gives "1 device", while 0 or 3 give
        // "devices".
        device_total.setText(String.format("%d device%s in your system", valveCount + sensorCount, valveCount + sensorCount == 1 ? "" : "s"));
        TextView device_count = (TextView) findViewById(R.id.device_count);
        // With no devices the breakdown line is left empty. Otherwise it shows both counts with no
        // plural endings, for example "2 valve + 1 sensor".
        if (valveCount + sensorCount > 0) {
            device_count.setText(String.format("%d valve + %d sensor", valveCount, sensorCount));
        }
        else {
            device_count.setText("");
        }

        pairingDoneButton = (Button) findViewById(R.id.pairing_done_button);
        pairingDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only closes this screen and sends nothing to the hub.
                finish();
            }
        });
        pairMoreButton = (Button) findViewById(R.id.pair_more_button);
        pairMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        WaitForPairingActivity.class);
                // NO_HISTORY keeps WaitForPairingActivity off the back stack; this screen is not
                // finished, so it stays underneath.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }

}
