/*
 * Shows one water sensor of the session's selected hub, picked by the sensor_id extra, and lets
 * the user change its mode, rename it, identify it or delete it. onCreate binds the views and
 * wires the click handlers once. onResume runs after it and again on every return to the screen,
 * rereading the sensor from AppSession, so the header, mode check marks, HVAC warning and
 * temperature are redrawn after the launched activities close. A mode change goes through a
 * confirm dialog and then WaitForModeActivity with a target_mode of 0, 1 or 2. Rename and delete
 * are started for a result, which onActivityResult handles by request code.
 */
package com.lordevex.mobile.sensor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxDevice;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.devices.WaitForDeleteSensorActivity;
import com.lordevex.mobile.devices.WaitForModeActivity;

import retrofit.RetrofitError;
import retrofit.client.Response;
import com.orhanobut.hawk.Hawk;

public class SensorDetails extends HockeyActivity {

    /**
     * Mode check marks. onResume makes exactly one of them visible for modes 0, 1 and 2, and each
     * row's handler offers its dialog only while its own mark is hidden.
     */
    ImageView protectCheck, detectCheck, hvacCheck;
    TextView headerText;
    /**
     * Device id of the shown sensor, read once from the launching intent. onResume matches it
     * against each sensor's WaxDevice id, and the mode, identify and delete requests all pass it
     * on.
     */
    String sensorId;
    /**
     * Set from the rename screen's RESULT_STRING extra when that screen returns RESULT_OK.
     */
    String lastResult;
    /**
     * Set in onCreate; onResume looks it up again only if it is still null.
     */
    RelativeLayout hvacLayout;
    PrefsHelper preferences = new PrefsHelper();

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has normally set it already, so this lookup is only a fallback.
        if (hvacLayout == null)
            hvacLayout = (RelativeLayout) findViewById(R.id.hvac_layout);

        // The HVAC row is offered only while a Nest access token is held in the key-value store.
        if (Hawk.get("NEST_AUTH_ACCESS_TOKEN") != null)
            hvacLayout.setVisibility(View.VISIBLE);
        else
            hvacLayout.setVisibility(View.GONE);

        // Without a selected hub there is nothing to show. Sensors with no WaxDevice are skipped.
        // Each sensor whose device id equals sensorId updates the screen.
        if (AppSession.getInstance().selectedHub == null) {
            return;
        }
        for (WaxSensor sensor : AppSession.getInstance().selectedHub.getSensors()) {
            WaxDevice waxDevice = sensor.getWaxDevice();
            if (waxDevice != null && waxDevice.getId().equals(sensorId)) {
                // The header is refreshed from the session's copy of the sensor on each resume.
                headerText.setText(sensor.getName());

                // Mode 0 is protect, 1 is detect-only and 2 is HVAC, matching the target_mode
                // values the dialogs in onCreate send. Any other value leaves the check marks and
                // the HVAC warning as they were.
                switch (sensor.getMode()) {
                    case 0:
                        detectCheck.setVisibility(View.GONE);
                        hvacCheck.setVisibility(View.GONE);
                        protectCheck.setVisibility(View.VISIBLE);
                        findViewById(R.id.hvac_alert).setVisibility(View.GONE);
                        findViewById(R.id.warn_icon).setVisibility(View.GONE);
                        break;

                    case 1:
                        protectCheck.setVisibility(View.GONE);
                        hvacCheck.setVisibility(View.GONE);
                        detectCheck.setVisibility(View.VISIBLE);
                        findViewById(R.id.hvac_alert).setVisibility(View.GONE);
                        findViewById(R.id.warn_icon).setVisibility(View.GONE);
                        break;

                    case 2:
                        protectCheck.setVisibility(View.GONE);
                        detectCheck.setVisibility(View.GONE);
                        hvacCheck.setVisibility(View.VISIBLE);

                        TextView hvacTxt = (TextView) findViewById(R.id.hvac_alert);
                        ImageView hvacWarn = (ImageView) findViewById(R.id.warn_icon);

                        // The HVAC warning text and icon show only when PrefsHelper holds both the
                        // access token and a NEST_AUTH_FAILURE key. With the token but no failure
                        // they are hidden, and without the token their visibility is not touched
                        // here.
                        PrefsHelper preferences = new PrefsHelper();
                        if (preferences.hasKey("NEST_AUTH_ACCESS_TOKEN")) {
                            if (preferences.hasKey("NEST_AUTH_FAILURE")) {
                                hvacTxt.setVisibility(View.VISIBLE);
                                hvacWarn.setVisibility(View.VISIBLE);
                            } else {
                                hvacTxt.setVisibility(View.GONE);
                                hvacWarn.setVisibility(View.GONE);
                            }
                        }
                        break;
                }

                TextView temperature = (TextView) findViewById(R.id.temp_data);
                // A sensor without temperature support hides the whole sensor data block instead.
                if (sensor.isTemperatureSupported()) {
                    double temp = sensor.getTemperature();
                    // -327.68 is shown as a missing reading
                    if (new PrefsHelper().getFlag("TEMP_IN_CELSIUS")) {
                        // Celsius is shown as stored, cut to an int by truncation toward zero, so
                        // 21.9 reads "21 °C" and -0.5 reads "0 °C".
                        double tempC = temp;
                        if (tempC == -327.68)
                            temperature.setText("-- °C");
                        else
                            temperature.setText(String.valueOf((int) temp) + " °C");
                    } else {
                        // Fahrenheit is converted before truncation: 21.5 gives 21.5 × 1.8 + 32 =
                        // 70.7, shown as "70 °F". The missing-value test below uses the raw value,
                        // since the converted one would no longer equal -327.68.
                        double tempF = temp * 1.8 + 32.0;
                        if (temp == -327.68)
                            temperature.setText("-- °F");
                        else
                            temperature.setText(String.valueOf((int) tempF) + " °F");
                    }
                } else {
                    RelativeLayout sensorData = (RelativeLayout) findViewById(R.id.sensor_data_layout);
                    sensorData.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the rename screen and 2 is the delete wait screen, both started from
        // onCreate's handlers. Other codes and non-OK results are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                lastResult = data.getStringExtra("RESULT_STRING");
            }
        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A successful delete also closes this screen.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_details);

        final Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. The same bundle is later forwarded whole to
        // RenameSensor.
        sensorId = extras.getString("sensor_id");

        protectCheck = (ImageView) findViewById(R.id.protect_check);
        detectCheck = (ImageView) findViewById(R.id.detect_check);
        hvacCheck = (ImageView) findViewById(R.id.hvac_check);
        headerText = (TextView) findViewById(R.id.header_text);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button renameButton = (Button) findViewById(R.id.rename_button);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RenameSensor.class);
                // Forwards the original extras, sensor_id included, to the rename screen.
                intent.putExtras(extras);
                startActivityForResult(intent, 1);
            }
        });

        RelativeLayout protectLayout = (RelativeLayout) findViewById(R.id.protect_layout);
        protectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog opens only when protect is not already the shown mode.
                if (protectCheck.getVisibility() == View.GONE)
                    new AlertDialog.Builder(SensorDetails.this)
                            .setTitle("Enable Protect Mode?")
                            .setMessage("Detection of water by this sensor will shut your main water valve, and trigger an alert.")
                            .setCancelable(true)
                            .setIcon(null)
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The wait screen is not started for a result, so this screen
                                    // learns the new mode only when onResume rereads the sensor on
                                    // return.
                                    Intent intent = new Intent(view.getContext(), WaitForModeActivity.class);
                                    Bundle params = new Bundle();
                                    params.putString("sensor_id", sensorId);
                                    params.putInt("target_mode", 0);
                                    intent.putExtras(params);
                                    view.getContext().startActivity(intent);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
            }
        });

        RelativeLayout detectLayout = (RelativeLayout) findViewById(R.id.detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (detectCheck.getVisibility() == View.GONE)
                    new AlertDialog.Builder(SensorDetails.this)
                            .setTitle("Enable Detect-Only Mode?")
                            .setMessage("Detection of water by this sensor will not shut your main water valve, it will only trigger an alert.")
                            .setCancelable(true)
                            .setIcon(null)
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The detect mark is already hidden to reach this dialog, so
                                    // hiding the other two leaves all three hidden until onResume
                                    // sets one again.
                                    protectCheck.setVisibility(View.GONE);
                                    hvacCheck.setVisibility(View.GONE);

                                    Intent intent = new Intent(view.getContext(), WaitForModeActivity.class);
                                    Bundle params = new Bundle();
                                    params.putString("sensor_id", sensorId);
                                    params.putInt("target_mode", 1);
                                    intent.putExtras(params);
                                    view.getContext().startActivity(intent);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
            }
        });

        hvacLayout = (RelativeLayout) findViewById(R.id.hvac_layout);
        hvacLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (hvacCheck.getVisibility() == View.GONE)
                    new AlertDialog.Builder(SensorDetails.this)
                            .setTitle("Enable HVAC Mode?")
                            .setMessage("Detection of water by this sensor will not shut your main water valve, it will trigger an alert and prompt to shut down your HVAC system.")
                            .setCancelable(true)
                            .setIcon(null)
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Only the protect mark is hidden here; the detect mark is
                                    // left as it was.
                                    protectCheck.setVisibility(View.GONE);

                                    Intent intent = new Intent(view.getContext(), WaitForModeActivity.class);
                                    Bundle params = new Bundle();
                                    params.putString("sensor_id", sensorId);
                                    params.putInt("target_mode", 2);
                                    intent.putExtras(params);
                                    view.getContext().startActivity(intent);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
            }
        });


        final RelativeLayout identifyLayout = (RelativeLayout) findViewById(R.id.identify_sensor_layout);
        final RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.delete_sensor_layout);
        // The hub is read once to decide which optional rows show. With no selected hub, both rows
        // keep their layout visibility and get no handlers.
        WaxHub waxHub = AppSession.getInstance().selectedHub;

		if (waxHub != null) {

	        if (waxHub.isPairStateSupported())
            {
                identifyLayout.setVisibility(View.VISIBLE);
                Button identifySensor = (Button) findViewById(R.id.identify_sensor_button);
                identifySensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hub is read again at click time, so the request goes to whichever
                        // hub is selected at that moment.
                        String requestRid = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
                        // Writes an identify action for this sensor as a JSON string built by
                        // concatenation. Success and failure are both ignored, so the user gets no
                        // feedback here.
                        ServiceGenerator.getRestService().writeDataSource(requestRid, "{\"sensor\":{\"id\":\"" + sensorId + "\",\"action\":\"identify\"}}", new EvdeliaCallback<Response>() {
                            @Override
                            public void success(Response object, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                });

	        } else {
		        identifyLayout.setVisibility(View.GONE);
	        }

	        if (waxHub.supportsDeleteSensor()) {

		        deleteLayout.setVisibility(View.VISIBLE);
		        Button deleteSensor = (Button) findViewById(R.id.delete_sensor_button);
		        deleteSensor.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        new AlertDialog.Builder(SensorDetails.this)
                                .setTitle("Are you Sure?")
                                .setMessage("You will no longer be protected in this location if you delete this sensor.")
                                .setCancelable(true)
                                .setIcon(null)
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Bundle params = new Bundle();
								params.putString("sensor_id", sensorId);
								Intent intent = new Intent(getApplicationContext(), WaitForDeleteSensorActivity.class);
								intent.putExtras(params);
								// Started with request code 2 so onActivityResult can close this
								// screen after a successful delete.
								startActivityForResult(intent, 2);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
						        .show();
			        }
		        });
	        } else {
		        deleteLayout.setVisibility(View.GONE);
	        }
        }
    }
}
