/*
 * Settings screen for the Nest link. If there is no access token or an auth failure is flagged,
 * onCreate starts NestAuthActivity for a result and sets authPending. onResume calls loadNestData
 * on every return to this screen, including the first show and the return from the pickers.
 * loadNestData checks the saved structure and thermostat against fresh data, fixes or clears the
 * preferences, pushes the structure id to the hub and then redraws through updateViews. The
 * structures and thermostats fields, filled by the fetch, decide whether chevrons show and whether
 * the picker rows respond.
 */
package com.lordevex.mobile.nest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.component.NestStructure;
import com.lordevex.mobile.component.NestThermostat;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import com.orhanobut.hawk.Hawk;

public class NestSettingsActivity extends HockeyActivity {
    ToastHelper dialogs = new ToastHelper();
    PrefsHelper preferences = new PrefsHelper();
    NestApi nestApi = new NestApi();
    /**
     * Both lists are empty until the first successful fetch, so until then the chevrons stay
     * hidden and the picker rows do nothing.
     */
    List<NestStructure> structures = new ArrayList<NestStructure>();
    List<NestThermostat> thermostats = new ArrayList<NestThermostat>();
    /**
     * True from the start of the auth screen until its result arrives. While it is set, fetch
     * failures leave this screen open instead of closing it under the login flow.
     */
    boolean authPending = false;
    /**
     * Held as a field because updateViews sets its checked state.
     */
    CompoundButton awaySwitch;

    @Override
    public void onResume() {
        super.onResume();
        loadNestData();
    }

    /**
     * Draws only from stored preferences and the two lists, and falls back to placeholder text
     * when a name key is missing or empty.
     */
    private void updateViews() {
        String structureName = "";
        if(PrefsHelper.hasKey("NEST_STRUCTURE_NAME")) {
            structureName = Hawk.get("NEST_STRUCTURE_NAME").toString();
        }
        if(structureName.isEmpty()) {
            structureName = "None available on nest account";
        }
        TextView view = (TextView) findViewById(R.id.structure_text);
        view.setText(structureName);

        ImageView chevron = (ImageView) findViewById(R.id.structure_chevron);
        // Same rule as the row's click handler: a chevron only when there is more than one
        // structure to choose from.
        if(structures.size() > 1) {
            chevron.setVisibility(View.VISIBLE);
        } else {
            chevron.setVisibility(View.GONE);
        }

        // Only the key's presence counts; its stored value is never read. The listener is already
        // attached when this runs, so a change of checked state here also fires it, which rewrites
        // the key and the hub data source.
        boolean enabled = PrefsHelper.hasKey("NEST_AWAY_NOTIFICATION_ENABLED");
        awaySwitch.setChecked(enabled);

        String thermostatName = "";
        if(PrefsHelper.hasKey("NEST_THERMOSTAT_NAME")) {
            thermostatName = Hawk.get("NEST_THERMOSTAT_NAME").toString();
        }
        if(thermostatName.isEmpty()) {
            thermostatName = "None available on nest account";
        }
        TextView view1 = (TextView) findViewById(R.id.thermostat_text);
        view1.setText(thermostatName);

        ImageView chevron1 = (ImageView) findViewById(R.id.thermostat_chevron);
        if(thermostats.size() > 1) {
            chevron1.setVisibility(View.VISIBLE);
        } else {
            chevron1.setVisibility(View.GONE);
        }

        TextView textView = (TextView) findViewById(R.id.emergency_contact_text);
        ImageView warnView = (ImageView) findViewById(R.id.emergency_contact_warn);
        // With no saved contact, the placeholder and the warning icon both show.
        String contactName = "Not added yet";
        if(PrefsHelper.hasKey("NEST_EMERGENCY_CONTACT_NAME")) {
            contactName = Hawk.get("NEST_EMERGENCY_CONTACT_NAME").toString();
            warnView.setVisibility(View.GONE);
        } else {
            warnView.setVisibility(View.VISIBLE);
        }

        textView.setText(contactName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for any request code, so later fetch failures can close the screen again.
        authPending = false;
        if(requestCode == 1) {
            // Any result other than cancelled shows the not-logged-in toast and finishes.
            // loadNestData still runs in both cases.
            if(resultCode != RESULT_CANCELED) {
                ToastHelper.showToast(this, getString(R.string.nest_settings_not_logged_in_message));
                finish();
            }
            loadNestData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_settings);

        boolean hasAccessToken = NestApi.hasAccessToken();
        boolean nestAuthFailure = PrefsHelper.hasKey("NEST_AUTH_FAILURE");
        if(!hasAccessToken || nestAuthFailure) {
            Intent intent = new Intent(this, NestAuthActivity.class);
            // Request code 1 is the value onActivityResult checks.
            startActivityForResult(intent, 1);
            authPending = true;
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout structureLayout = (RelativeLayout) findViewById(R.id.structure_layout);
        structureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when there are two or more structures, matching the
                // chevron shown by updateViews.
                if(structures.size() >= 2) {
                    Intent intent = new Intent(getApplicationContext(), NestSelectStructureActivity.class);
                    startActivity(intent);
                }
            }
        });

        RelativeLayout thermostatLayout = (RelativeLayout) findViewById(R.id.thermostat_layout);
        thermostatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(thermostats.size() >= 2) {
                    Intent intent = new Intent(getApplicationContext(), NestSelectThermostatActivity.class);
                    startActivity(intent);
                }
            }
        });

        RelativeLayout contactLayout = (RelativeLayout) findViewById(R.id.emergency_contact_layout);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NestEmergencyContactActivity.class);
                startActivity(intent);
            }
        });

        awaySwitch = (CompoundButton) findViewById(R.id.away_switch);
        awaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
                // The hub write is made only when the selected hub has a rid for this flag.
                // Success is ignored and failure is only logged, so the local preference below
                // changes whatever the remote result.
                String awayRid = AppSession.getInstance().selectedHub.getNestAwayNotificationEnabledRid();
                if (!TextUtils.isEmpty(awayRid)) {
                    ServiceGenerator.getRestService().writeDataSource(awayRid, (isOn ? 1 : 0), new EvdeliaCallback<Response>() {
                        @Override
                        public void success(Response o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Timber.d(String.format("Push nest structure id to exo failed, error: %s", error.toString()));
                        }
                    });
                }
                // Off deletes the key instead of storing 0, because updateViews treats the key's
                // presence as enabled.
                if(isOn) {
                    PrefsHelper.put("NEST_AWAY_NOTIFICATION_ENABLED", 1);
                } else {
                    Hawk.delete("NEST_AWAY_NOTIFICATION_ENABLED");
                }

            }
        });

        RelativeLayout hvacInfoLayout = (RelativeLayout) findViewById(R.id.hvac_info_layout);
        hvacInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NestHvacModeInfoActivity.class);
                startActivity(intent);
            }
        });

        Button disconnectButton = (Button) findViewById(R.id.nest_disconnect_button);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hub with an HVAC sensor goes to a warning screen instead of logging out here.
                // Only the no-sensor branch logs out and closes.
                if(AppSession.getInstance().selectedHub.hasHvacSensor()) {
                    Intent intent = new Intent(getApplicationContext(), NestHvacWarningActivity.class);
                    startActivity(intent);
                } else {
                    nestApi.logout();
                    finish();
                }
            }
        });

        // The first draw uses stored preferences only, since both lists are still empty.
        updateViews();
    }

    /**
     * Example: a saved structure B with fetched structures [A, C] clears all four keys, picks A,
     * stores and pushes A, then parses A's thermostats. With no saved thermostat left, the first
     * of those becomes the selection.
     */
    private void loadNestData() {
        nestApi.fetchAll(new NestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String structureId = null;
                String structName = null;
                structures = NestApi.parseStructures(response);
                if(PrefsHelper.hasKey("NEST_STRUCTURE_ID")) {
                    structureId = Hawk.get("NEST_STRUCTURE_ID");

                    boolean structFound = false;
                    for (NestStructure nestStructure: structures) {
                        // compareTo returning 0 means the two ids are equal strings. A match keeps
                        // the current choice and pushes it again.
                        if(structureId.compareTo(nestStructure.getId()) == 0) {
                            structFound = true;
                            // Push structureId to exo
                            pushStructureId(structureId);
                            break;
                        }
                    }

                    // The thermostat keys are cleared too, because the saved thermostat belonged
                    // to the structure that is gone.
                    if(!structFound) {
                        Hawk.delete("NEST_STRUCTURE_ID");
                        Hawk.delete("NEST_STRUCTURE_NAME");
                        Hawk.delete("NEST_THERMOSTAT_ID");
                        Hawk.delete("NEST_THERMOSTAT_NAME");

                        // The first fetched structure becomes the default.
                        if(structures.size() > 0) {
                            NestStructure structure = structures.get(0);
                            structureId = structure.getId();
                            structName = structure.getName();
                            PrefsHelper.put("NEST_STRUCTURE_ID", structureId);
                            PrefsHelper.put("NEST_STRUCTURE_NAME", structName);
                            // Push structureId to exo
                            pushStructureId(structureId);

                        } else {
                            // With no structures at all, the screen redraws and returns early, so
                            // the thermostats field keeps what it held before.
                            updateViews();
                            return;
                        }
                    }
                } else {
                    if(structures.size() > 0) {
                        NestStructure structure = structures.get(0);
                        structureId = structure.getId();
                        structName = structure.getName();
                        PrefsHelper.put("NEST_STRUCTURE_ID", structureId);
                        PrefsHelper.put("NEST_STRUCTURE_NAME", structName);
                        // Push structureId to exo
                        pushStructureId(structureId);
                    } else {
                        Hawk.delete("NEST_STRUCTURE_ID");
                        Hawk.delete("NEST_STRUCTURE_NAME");
                        Hawk.delete("NEST_THERMOSTAT_ID");
                        Hawk.delete("NEST_THERMOSTAT_NAME");
                        updateViews();
                        return;
                    }
                }

                // Only thermostats of the chosen structure are kept, so the thermostat chevron and
                // picker count just those.
                thermostats = NestApi.parseThermostats(response, structureId);

                // A saved thermostat still present in this structure is kept, and nothing else is
                // written.
                if(PrefsHelper.hasKey("NEST_THERMOSTAT_ID")) {
                    String thermostatId = Hawk.get("NEST_THERMOSTAT_ID");

                    boolean thermostatFound = false;
                    for (NestThermostat thermostat: thermostats) {
                        if (thermostat.getId() != null && thermostat.getId().equals(thermostatId)) {
                            thermostatFound = true;
                            break;
                        }
                    }

                    if (thermostatFound) {
                        updateViews();
                        return;
                    }
                }

                boolean thermostatFound = false;
                // The unconditional break means this only takes the first thermostat when the list
                // is not empty.
                for(NestThermostat thermostat: thermostats) {
                    PrefsHelper.put("NEST_THERMOSTAT_ID", thermostat.getId());
                    PrefsHelper.put("NEST_THERMOSTAT_NAME", thermostat.getName());
                    thermostatFound = true;
                    break;
                }

                // An empty list clears any stale thermostat choice, so updateViews shows the
                // placeholder.
                if(!thermostatFound) {
                    Hawk.delete("NEST_THERMOSTAT_ID");
                    Hawk.delete("NEST_THERMOSTAT_NAME");
                }

                updateViews();
            }

            @Override
            public void onFailure(String errorMessage) {
                Timber.d(errorMessage);

                String message = getString(R.string.nest_failed_getting_data_message);

                // While auth is pending, a failure is only logged and the screen stays open for
                // the login result.
                if(!authPending) {
                    Timber.d(message);
                    ToastHelper.showToast(NestSettingsActivity.this, message);
                    finish();
                }
            }

            @Override
            public void onUnauthorized() {
                String errorMessage = getString(R.string.nest_auth_failed_message);
                if(!authPending) {
                    Timber.d(errorMessage);
                    ToastHelper.showToast(NestSettingsActivity.this, errorMessage);
                    finish();
                }
            }
        });
    }

    /**
     * Sends the structure id to the hub's data source when the hub has a rid for it. Called on
     * every successful fetch that ends with a structure, whether kept or newly chosen. Success is
     * ignored and failure is only logged.
     */
    private void pushStructureId(String structureId) {
        String structIdRid = AppSession.getInstance().selectedHub.getNestStructureIdRid();
        if (!TextUtils.isEmpty(structIdRid)) {
            ServiceGenerator.getRestService().writeDataSource(structIdRid, structureId, new EvdeliaCallback<Response>() {
                @Override
                public void success(Response o, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    Timber.d(String.format("Push nest structure id to exo failed, error: %s", error.toString()));
                }
            });
        }
    }
}
