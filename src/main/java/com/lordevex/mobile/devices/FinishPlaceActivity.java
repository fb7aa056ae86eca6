/*
 * Lets the user choose how a placed sensor reacts to water: protect (mode 0), detect-only (1) or
 * HVAC (2). It then hands the chosen mode to WaitForModeActivity. onCreate reads the sensor id
 * from the extras, resets the sensor's session mode to 0 and wires the buttons and rows. onResume
 * redraws the three check marks from whatever mode the session sensor reports. The flags
 * modeConfirmed, modeChanged and congratulationsShown link the click handlers and the lifecycle
 * methods: a successful result under request code 99 sets modeChanged, and the next onResume
 * closes the screen. isAlertSetupNeeded decides whether leaving first goes through
 * CongratulationsActivity.
 */
package com.lordevex.mobile.devices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.UserPrefs;
import com.lordevex.mobile.Validator;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxAlertContact;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;

import java.util.List;
import com.orhanobut.hawk.Hawk;

public class FinishPlaceActivity extends HockeyActivity {

    /**
     * Check marks and rows are bound in onCreate and read by onResume and the row handlers, so
     * onCreate must run before any of them.
     */
    ImageView protectCheck;
    ImageView detectCheck;
    ImageView hvacCheck;
    TextView headerText;
    RelativeLayout hvacLayout;

    /**
     * Taken from the "sensor_id" extra in onCreate. It is the key for looking the sensor up in the
     * selected hub and is passed to every screen started from here.
     */
    String sensorId;
    String sensorName;
    /**
     * Set only by onActivityResult when request 99 returns RESULT_OK; onResume then finishes the
     * activity.
     */
    boolean modeChanged;
    /**
     * True once the user has accepted one of the mode dialogs. Until then the finish button starts
     * a protect-mode switch instead of leaving.
     */
    boolean modeConfirmed;

    // set once the congratulations screen has been launched
    boolean congratulationsShown = false;

    /**
     * Reads the signed-in user's email from the shared session; it is the key for both the alert
     * contact lookup and the per-user prefs.
     */
    static private String currentUserEmail() {
        return AppSession.getInstance().user.getEmail();
    }

    Validator helper = new Validator();

    /**
     * Returns true only when every check passes: congratulations not shown yet, the selected hub
     * and the sensor both exist, the sensor id appears among the hub's name mappings, and alerts
     * cannot reach anyone. A missing hub or sensor gives false rather than an error.
     */
    private boolean isAlertSetupNeeded(String sensorId) {
        if (congratulationsShown)
            return false;   // Never re display panel

        // Use local var for clarity
        AppSession appState = AppSession.getInstance();

        WaxHub hub = appState.selectedHub;
        if (hub == null)
            return false;

        WaxSensor sensor = hub.getSensorById(sensorId);
        if (sensor == null)
            return false;

        // A sensor counts as protect mode here when its full id equals the id of any name mapping.
        // The first match ends the scan, so duplicate mappings change nothing.
        List<WaxNameMapping> nameMappings = hub.getCustomInfo().getNameMappings();
        boolean isProtectMode = false;
        String fullId = sensor.getId();
        for (WaxNameMapping nm : nameMappings) {
            if (nm.getId().equals(fullId)) {
                isProtectMode = true;
                break;
            }
        }
        if (!isProtectMode)
            return false;

        // Setup is needed when nobody is alerted or the current user cannot be reached
        WaxAlertConfig alertConfig = appState.alertConfig;
        WaxAlertContact alertContact = AppSession.getInstance().alertConfig.findContactForEmail(currentUserEmail());
        new Validator();
        boolean userPrefValid = Validator.isValid(UserPrefs.forUser(currentUserEmail()));
        // Example: the who list is not empty, a contact exists for the user without SMS
        // configured, and the user prefs fail validation, so the last term is true and setup is
        // needed. The same contact with SMS configured needs none.
        boolean isSetupNeeded = alertConfig.getWho().isEmpty() || alertContact == null || (!alertContact.isSmsConfigured() && !userPrefValid);
        return isSetupNeeded;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 99 is shared by the congratulations screen and the direct protect switch,
        // so a successful return from either marks the mode as changed.
        if ((requestCode == 99) && (resultCode == Activity.RESULT_OK)) {
            modeChanged = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() only schedules the close; the rest of this method still runs and updates the
        // views.
        if (modeChanged)
            finish();
        // The HVAC row shows only while a value is stored under this key in Hawk storage. The
        // check repeats on every resume, so the row appears as soon as the token exists.
        if (Hawk.get("NEST_AUTH_ACCESS_TOKEN") != null) {
            hvacLayout.setVisibility(View.VISIBLE);
        } else {
            hvacLayout.setVisibility(View.GONE);
        }
        // Redraws from the session sensor rather than local state, so a mode set by another screen
        // is reflected. A mode other than 0, 1 or 2 leaves the marks as they were.
        WaxSensor sensor = AppSession.getInstance().selectedHub.getSensorById(sensorId);
        if (sensor != null) {
            headerText.setText(sensor.getName());
            if (sensor.getMode() == 0) {
                protectCheck.setVisibility(View.VISIBLE);
                detectCheck.setVisibility(View.GONE);
                hvacCheck.setVisibility(View.GONE);
            } else if (sensor.getMode() == 1) {
                protectCheck.setVisibility(View.GONE);
                detectCheck.setVisibility(View.VISIBLE);
                hvacCheck.setVisibility(View.GONE);
            } else if (sensor.getMode() == 2) {
                protectCheck.setVisibility(View.GONE);
                detectCheck.setVisibility(View.GONE);
                hvacCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_place);
        Bundle extras = getIntent().getExtras();
        // Extras are read without a null check, so the starting intent must carry them.
        sensorId = extras.getString("sensor_id");
        sensorName = extras.getString("sensor_name");
        modeConfirmed = false;
        modeChanged = false;
        WaxSensor sensor = AppSession.getInstance().selectedHub.getSensorById(sensorId);
        // Resetting the session copy to 0 makes onResume tick protect on first display, before the
        // user has chosen anything.
        if (sensor != null) {
            // initialize to protect mode
            sensor.setMode(0);
        }
        protectCheck = (ImageView) findViewById(R.id.protect_check);
        detectCheck = (ImageView) findViewById(R.id.detect_check);
        hvacCheck = (ImageView) findViewById(R.id.hvac_check);
        headerText = (TextView) findViewById(R.id.header_text);

        Button finishButton = (Button) findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no choice has been confirmed yet, this starts the protect switch directly,
                // with setup_alerts and without a dialog, and waits for its result under code 99.
                if (!modeConfirmed) {
                    setProtectMode(view, true, false);
                } else if (isAlertSetupNeeded(sensorId)) {
                    // Only first time up route through
                    congratulationsShown = true;
                    Intent congratsIntent = new Intent(getApplicationContext(), CongratulationsActivity.class);
                    Bundle args = new Bundle();
                    args.putString("sensor_id", sensorId);
                    congratsIntent.putExtras(args);
                    congratsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(congratsIntent, 99);
                } else {
                    finish();
                }
            }
        });

        Button finishLaterButton = (Button) findViewById(R.id.finish_later_button);
        finishLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the finish button, this does not require a confirmed mode. When setup is
                // needed, congratulations starts and this activity finishes at once, so no result
                // is handled here.
                if (isAlertSetupNeeded(sensorId)) {
                    // Only first time up route through
                    congratulationsShown = true;
                    Intent congratsIntent = new Intent(getApplicationContext(), CongratulationsActivity.class);
                    Bundle args = new Bundle();
                    args.putString("sensor_id", sensorId);
                    congratsIntent.putExtras(args);
                    congratsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(congratsIntent, 99);
                }
                finish();
            }
        });

        RelativeLayout protectLayout = (RelativeLayout) findViewById(R.id.protect_layout);
        protectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row acts only when its mark is hidden, so tapping the mode already ticked does
                // nothing.
                if (protectCheck.getVisibility() == View.GONE) {
                    // confirm is true, so a dialog comes first; setupAlerts is false, so no
                    // setup_alerts extra or CLEAR_TOP is added.
                    setProtectMode(view, false, true);
                }
            }
        });
        RelativeLayout detectLayout = (RelativeLayout) findViewById(R.id.detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detectCheck.getVisibility() == View.GONE) {
                    // Always false, so the branch below that adds setup_alerts and CLEAR_TOP is
                    // never taken for this mode.
                    final boolean setupAlerts = false;
                    new AlertDialog.Builder(FinishPlaceActivity.this)
                            .setTitle("Enable Detect-Only Mode?")
                            .setMessage("Detection of water by this sensor will not shut your main water valve, it will only trigger an alert.")
                            .setCancelable(true)
                            .setIcon(null)
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the other two marks are hidden here; the detect mark
                                    // appears once onResume reads the sensor's new mode.
                                    modeConfirmed = true;
                                    protectCheck.setVisibility(View.GONE);
                                    hvacCheck.setVisibility(View.GONE);
                                    Intent modeIntent = new Intent(view.getContext(), WaitForModeActivity.class);
                                    Bundle args = new Bundle();
                                    args.putString("sensor_id", sensorId);
                                    args.putInt("target_mode", 1);
                                    if (setupAlerts) {
                                        args.putBoolean("setup_alerts", true);
                                        modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                    modeIntent.putExtras(args);
                                    // Started with startActivity rather than for a result, so
                                    // onActivityResult never sees this switch and modeChanged
                                    // stays false.
                                    view.getContext().startActivity(modeIntent);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        hvacLayout = (RelativeLayout) findViewById(R.id.hvac_layout);
        hvacLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvacCheck.getVisibility() == View.GONE) {
                    // Also always false; the HVAC switch never asks for alert setup.
                    final boolean setupAlerts = false;
                    new AlertDialog.Builder(FinishPlaceActivity.this)
                            .setTitle("Enable HVAC Mode?")
                            .setMessage("Detection of water by this sensor will not shut your main water valve, it will trigger an alert and prompt to shut down your HVAC system.")
                            .setCancelable(true)
                            .setIcon(null)
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    modeConfirmed = true;
                                    protectCheck.setVisibility(View.GONE);
                                    detectCheck.setVisibility(View.GONE);
                                    Intent modeIntent = new Intent(view.getContext(), WaitForModeActivity.class);
                                    Bundle args = new Bundle();
                                    args.putString("sensor_id", sensorId);
                                    // Target 2 matches the onResume branch that shows the HVAC
                                    // check mark.
                                    args.putInt("target_mode", 2);
                                    if (setupAlerts) {
                                        args.putBoolean("setup_alerts", true);
                                        modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                    modeIntent.putExtras(args);
                                    view.getContext().startActivity(modeIntent);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    // Switches the sensor to protect mode, either after a confirmation dialog or right away awaiting the result
    private void setProtectMode(final View view, final boolean setupAlerts, boolean confirm) {
        // With confirm, the switch starts only after Enable is pressed and is launched without a
        // request code. Without confirm, it starts immediately under request 99, so its RESULT_OK
        // ends this screen through onResume.
        if (confirm) {
            new AlertDialog.Builder(this)
                    .setTitle("Enable Protect Mode?")
                    .setMessage("Detection of water by this sensor will shut your main water valve, and trigger an alert.")
                    .setCancelable(true)
                    .setIcon(null)
                    .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            modeConfirmed = true;
                            detectCheck.setVisibility(View.GONE);
                            hvacCheck.setVisibility(View.GONE);
                            Intent modeIntent = new Intent(view.getContext(), WaitForModeActivity.class);
                            Bundle args = new Bundle();
                            args.putString("sensor_id", sensorId);
                            args.putInt("target_mode", 0);
                            // The calls shown pass setupAlerts true only together with confirm
                            // false, so this branch is not reached from them.
                            if (setupAlerts) {
                                args.putBoolean("setup_alerts", true);
                                modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            modeIntent.putExtras(args);
                            view.getContext().startActivity(modeIntent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            Intent modeIntent = new Intent(view.getContext(), WaitForModeActivity.class);
            Bundle args = new Bundle();
            args.putString("sensor_id", sensorId);
            args.putInt("target_mode", 0);
            if (setupAlerts) {
                args.putBoolean("setup_alerts", true);
                modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            modeIntent.putExtras(args);
            startActivityForResult(modeIntent, 99);
        }
    }

}
