/*
 * Lists the thermostats of the structure saved under NEST_STRUCTURE_ID so the user can pick one.
 * onCreate starts one fetch through NestApi and, on success, builds the adapter, hides the spinner
 * and shows the list. Tapping a row moves the check mark to that row and stores the thermostat's
 * id and name right away. A failed or unauthorized fetch shows a toast and closes the screen.
 */
package com.lordevex.mobile.nest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.adapter.ThermostatListAdapter;
import com.lordevex.mobile.component.NestThermostat;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.orhanobut.hawk.Hawk;

public class NestSelectThermostatActivity extends HockeyActivity {

    /**
     * Used only for the single fetch started in onCreate.
     */
    NestApi nestApi = new NestApi();
    ToastHelper dialogs = new ToastHelper();
    PrefsHelper preferences = new PrefsHelper();

    ThermostatListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * The onActivityResult parameter has the same name and hides this field, so that method reads
     * the value 1 through this.requestCode.
     */
    static int requestCode = 1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == this.requestCode) {
            // Any result other than cancelled shows the not-logged-in toast and closes this
            // screen; a cancelled result leaves it open.
            if(resultCode != RESULT_CANCELED) {
                ToastHelper.showToast(this, getString(R.string.nest_settings_not_logged_in_message));
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_select_thermostat);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The adapter field stays null until this onSuccess runs, and the click listener below
        // reads it.
        nestApi.fetchAll(new NestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String structureId = null;

                List<NestThermostat> thermostats = new ArrayList<NestThermostat>();
                // Without a saved structure id the list stays empty, but the spinner is still
                // replaced by the empty content.
                if(PrefsHelper.hasKey("NEST_STRUCTURE_ID")) {
                    structureId = Hawk.get("NEST_STRUCTURE_ID");
                    thermostats = NestApi.parseThermostats(response, structureId);
                }

                ListView listView = (ListView) findViewById(R.id.thermostat_list);
                // Kept in the field so onItemClick can map a tapped position back to its
                // NestThermostat.
                adapter = new ThermostatListAdapter(getApplicationContext(), thermostats);
                listView.setAdapter(adapter);

                ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
                RelativeLayout content = (RelativeLayout) findViewById(R.id.thermostat_layout);

                spinner.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errorMessage) {
                Timber.d(errorMessage);

                String message = getString(R.string.nest_failed_getting_data_message);
                Timber.d(message);
                ToastHelper.showToast(NestSelectThermostatActivity.this, message);
                finish();
            }

            @Override
            public void onUnauthorized() {
                String errorMessage = getString(R.string.nest_auth_failed_message);
                Timber.d(errorMessage);
                ToastHelper.showToast(NestSelectThermostatActivity.this, errorMessage);
                finish();
            }
        });

        final ListView listView = (ListView) findViewById(R.id.thermostat_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt only covers the rows now on screen, so child index i plus the first
                // visible position gives the adapter position. For example, with row 5 at the top,
                // child 2 is position 7.
                for(int i = 0; i < listView.getChildCount(); i++) {
                    View rowView = listView.getChildAt(i);

                    if(i + listView.getFirstVisiblePosition() == position) {
                        rowView.findViewById(R.id.thermostat_check).setVisibility(View.VISIBLE);
                    } else {
                        rowView.findViewById(R.id.thermostat_check).setVisibility(View.GONE);
                    }
                }

                NestThermostat thermostat = adapter.getItem(position);
                // The choice is saved on tap with no confirm step, so the back button only has to
                // close the screen.
                PrefsHelper.put("NEST_THERMOSTAT_ID", thermostat.getId());
                PrefsHelper.put("NEST_THERMOSTAT_NAME", thermostat.getName());
            }
        });
    }
}
