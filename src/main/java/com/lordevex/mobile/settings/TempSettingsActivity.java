/*
 * Lets the user choose Fahrenheit or Celsius display, stored as the boolean TEMP_IN_CELSIUS flag
 * that SensorDetails reads when it shows a sensor's temperature. On creation the flag is read, or
 * written as false when absent, and the matching check mark is shown. Tapping the unselected row
 * swaps the marks and writes the flag at once; tapping the selected row does nothing.
 */
package com.lordevex.mobile.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;

public class TempSettingsActivity extends HockeyActivity {

    PrefsHelper preferences = new PrefsHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_settings);
        boolean tempInCelsius;

        final ImageView fahrenheitCheck = (ImageView) findViewById(R.id.fahrenheit_check);
        final ImageView celsiusCheck = (ImageView) findViewById(R.id.celsius_check);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing key means Fahrenheit, and writing false here stores that default explicitly.
        if (PrefsHelper.hasKey("TEMP_IN_CELSIUS"))
            tempInCelsius = PrefsHelper.getFlag("TEMP_IN_CELSIUS");
        else {
            PrefsHelper.put("TEMP_IN_CELSIUS", false);
            tempInCelsius = false;
        }

        if (tempInCelsius) {
            fahrenheitCheck.setVisibility(View.GONE);
            celsiusCheck.setVisibility(View.VISIBLE);
        } else {
            fahrenheitCheck.setVisibility(View.VISIBLE);
            celsiusCheck.setVisibility(View.GONE);
        }

        RelativeLayout fahrenheit = (RelativeLayout) findViewById(R.id.fahrenheit_layout);
        fahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible check mark stands for the current choice, so the flag is written
                // only on an actual change.
                if (fahrenheitCheck.getVisibility() == View.GONE) {
                    fahrenheitCheck.setVisibility(View.VISIBLE);
                    celsiusCheck.setVisibility(View.GONE);
                    PrefsHelper.put("TEMP_IN_CELSIUS", false);
                }
            }
        });

        RelativeLayout celsius = (RelativeLayout) findViewById(R.id.celsius_layout);
        celsius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the Fahrenheit handler: the Celsius mark and a true flag are set only
                // when Celsius was not already chosen.
                if (celsiusCheck.getVisibility() == View.GONE) {
                    fahrenheitCheck.setVisibility(View.GONE);
                    celsiusCheck.setVisibility(View.VISIBLE);
                    PrefsHelper.put("TEMP_IN_CELSIUS", true);
                }

            }
        });
    }
}
