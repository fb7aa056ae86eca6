/*
 * Lists the user's Nest structures and lets one be chosen as the active structure.
 * NestApi.fetchAll supplies the full Nest JSON; parseStructures turns its "structures" object into
 * NestStructure items for the adapter, and the spinner gives way to the list. Tapping a row moves
 * the check mark, stores the structure's id and name, clears any chosen thermostat and writes the
 * id to the selected hub's data source when one exists. A fetch, auth or parse error shows a toast
 * and closes the screen.
 */
package com.lordevex.mobile.nest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.adapter.StructureListAdapter;
import com.lordevex.mobile.component.NestStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;
import com.orhanobut.hawk.Hawk;

public class NestSelectStructureActivity extends HockeyActivity {

    /**
     * The request code matched in onActivityResult; any non-zero result for that request counts as
     * "not logged in".
     */
    static int loginRequestCode = 1;
    NestApi controller = new NestApi();
    ToastHelper messages = new ToastHelper();
    PrefsHelper settings = new PrefsHelper();

    StructureListAdapter structureAdapter;

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 0 keeps the screen open; a result such as 1 or 2 shows a toast and closes
        // it.
        if(requestCode == loginRequestCode && resultCode != 0) {
            // Display error message
            ToastHelper.showToast(this, getString(R.string.nest_settings_not_logged_in_message));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nest_select_structure);

        ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Go through all of the structures.  Populate each into a view.
        controller.fetchAll(new NestCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {

                // On bad JSON, parseStructures has already started closing the screen; the adapter
                // is still built from the items parsed before the error.
                List<NestStructure> structures = parseStructures(responseObject);

                ListView structureList = (ListView)findViewById(R.id.structure_list);
                // Before this runs, the list has no adapter and no rows, so the click listener
                // cannot fire while structureAdapter is null.
                structureAdapter = new StructureListAdapter(getApplicationContext(), structures);
                structureList.setAdapter(structureAdapter);

                final ProgressBar spinner = (ProgressBar)findViewById(R.id.spinner);
                final RelativeLayout structureLayout = (RelativeLayout)findViewById(R.id.structure_layout);
                spinner.setVisibility(View.GONE);
                structureLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                Timber.d(message);
                showErrorAndFinish(getString(R.string.nest_failed_getting_data_message));
            }

            @Override
            public void onUnauthorized() {
                showErrorAndFinish(getString(R.string.nest_auth_failed_message));
            }
        });

        final ListView structureList = (ListView)findViewById(R.id.structure_list);
        structureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Iterate through all of the list items and turn on the check mark for the one tapped and
                // remove the check mark from the others
                for(int it = 0; it < structureList.getChildCount(); it++){
                    View v = structureList.getChildAt(it);

                    if(it + structureList.getFirstVisiblePosition() == i){
                        v.findViewById(R.id.structure_check).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.structure_check).setVisibility(View.GONE);
                    }
                }

                // i is the adapter position, so the item comes straight from the adapter, whatever
                // the scroll offset.
                NestStructure structure = structureAdapter.getItem(i);

                String structureId = structure.getId();

                // Set selected structure
                PrefsHelper.put("NEST_STRUCTURE_ID", structureId);
                PrefsHelper.put("NEST_STRUCTURE_NAME", structure.getName());

                // Clear selected thermostat
                Hawk.delete("NEST_THERMOSTAT_ID");
                Hawk.delete("NEST_THERMOSTAT_NAME");

                // Provision the nest structure id to evdelia
                String structureIdRid = AppSession.getInstance().selectedHub.getNestStructureIdRid();

                // The push does not block and nothing waits for it; a failure is only logged, the
                // local choice stays, and the screen stays open after the tap.
                if (!TextUtils.isEmpty(structureIdRid)){
                    ServiceGenerator.getRestService().writeDataSource(structureIdRid, structureId, new EvdeliaCallback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Timber.d(String.format("Push nest structure id to exo failed, error: %s", error.toString()));
                        }
                    });
                }
            }
        });
    }


    /**
     * Goes through each key of the "structures" object; each value needs "structure_id" and
     * "name". An empty object gives an empty list. A missing "structures" object or field throws
     * JSONException, which closes the screen and returns the items parsed so far.
     */
    private List<NestStructure> parseStructures(JSONObject response){
        List<NestStructure> result = new ArrayList<NestStructure>();

        try {
            JSONObject structuresJSON = response.getJSONObject("structures");
            Iterator<String> structureIdIter = structuresJSON.keys();

            while(structureIdIter.hasNext()) {
                String currentKey = structureIdIter.next();
                JSONObject currentValue = structuresJSON.getJSONObject(currentKey);

                NestStructure structure = new NestStructure();
                // The id comes from the "structure_id" field, not from the map key.
                structure.setId(currentValue.getString("structure_id"));
                structure.setName(currentValue.getString("name"));
                result.add(structure);
            }
        } catch (JSONException ex) {
            Timber.d(String.format("An error occurred while parsing JSON structures: %s", ex.toString()));
            showErrorAndFinish(getString(R.string.nest_failed_parsing_message));
        }

        return result;
    }

    /**
     * Shared by the fetch, auth and parse error paths: it logs, shows the message and closes the
     * screen.
     */
    private void showErrorAndFinish(String message){
        Timber.d(message);
        ToastHelper.showToast(this, message);
        finish();
    }
}
