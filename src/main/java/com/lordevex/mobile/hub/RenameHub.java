/*
 * Renames the hub currently selected in the shared session. On open, the screen shows an edit box
 * filled with the hub's name. Done switches the screen to a progress view and updates or adds the
 * name mapping for the hub in the hub's custom info. It then serialises that custom info to JSON
 * for writeDataSource. On success the hub takes the new name and the name goes back to the caller
 * as the result. On failure the form returns with an error line. Cancel closes the screen without
 * setting a result.
 */
package com.lordevex.mobile.hub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RenameHub extends HockeyActivity {

    /**
     * Id of the hub being renamed, read from the session's selected hub in onCreate. The Done
     * handler uses it both to find the hub's name mapping and as the id of a new one.
     */
    String hubId = null;
    /**
     * Name of the hub when the screen opens; it is used only to prefill the edit box.
     */
    String hubName = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rename_hub);
        getIntent().getExtras();

        final TextView gHelpText = (TextView) findViewById(R.id.help_text);
        final EditText gHubNameEdit = (EditText) findViewById(R.id.hub_name_edit);
        final RelativeLayout gHeaderBar = (RelativeLayout) findViewById(R.id.header_bar);
        final TextView gProgressText = (TextView) findViewById(R.id.progress_text);
        final ProgressBar gSpinner = (ProgressBar) findViewById(R.id.spinner);
        final TextView gFailText = (TextView) findViewById(R.id.fail_text);

        // Starting state: the form (help text, name box, header) is visible and the progress text
        // and spinner are hidden. The Done handler swaps these, and failure() swaps them back.
        gFailText.setVisibility(View.GONE);
        gHelpText.setVisibility(View.VISIBLE);
        gHubNameEdit.setVisibility(View.VISIBLE);
        gHeaderBar.setVisibility(View.VISIBLE);
        gProgressText.setVisibility(View.GONE);
        gSpinner.setVisibility(View.GONE);
        gSpinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The selected hub must be set in the session before this screen starts, since getId() is
        // called on it directly.
        final WaxHub gHub = AppSession.getInstance().selectedHub;
        hubId = gHub.getId();
        hubName = gHub.getName();
        EditText etext = (EditText)findViewById(R.id.hub_name_edit);
        // Prefills the name box, which is the same view as gHubNameEdit, with the current name.
        etext.setText(hubName);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before closing. No result is set, so the caller receives
                // Android's default RESULT_CANCELED.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
            }
        });


        final Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Looks the views up again by the same ids, giving the objects the success and
                // failure callbacks below capture.
                final TextView gHelpText = (TextView) RenameHub.this.findViewById(R.id.help_text);
                final EditText gHubNameEdit = (EditText) RenameHub.this.findViewById(R.id.hub_name_edit);
                final String newName = gHubNameEdit.getText().toString();
                final RelativeLayout gHeaderBar = (RelativeLayout) RenameHub.this.findViewById(R.id.header_bar);
                final TextView gProgressText = (TextView) RenameHub.this.findViewById(R.id.progress_text);
                final ProgressBar gSpinner = (ProgressBar) RenameHub.this.findViewById(R.id.spinner);
                final TextView gFailText = (TextView) RenameHub.this.findViewById(R.id.fail_text);
                // Busy state: the form is hidden and the progress text and spinner are shown until
                // a callback runs.
                gFailText.setVisibility( View.GONE );
                gHelpText.setVisibility( View.GONE  );
                gHubNameEdit.setVisibility( View.GONE  );
                gHeaderBar.setVisibility( View.GONE  );
                gProgressText.setVisibility( View.VISIBLE );
                gSpinner.setVisibility( View.VISIBLE );
                // The hub is read from the session again at click time, and its custom info's
                // mapping list is edited in place.
                final WaxHub gHub = AppSession.getInstance().selectedHub;
                List<WaxNameMapping> nameMappings = gHub.getCustomInfo().getNameMappings();
                if (!TextUtils.isEmpty(hubId)) {
                    WaxNameMapping nameMapping = null;
                    // Linear search by id in which the first mapping whose id equals hubId wins,
                    // so with duplicate ids only the earliest is renamed. Example: with mapping
                    // ids [a, b] and hubId b, the second entry is updated.
                    for (WaxNameMapping nm : nameMappings) {
                        if (nm.getId().equals(hubId)) {
                            nameMapping = nm;
                            break;
                        }
                    }

                    if (nameMapping != null) {
                        nameMapping.setName(newName);
                    } else {
                        // No mapping exists yet, so a new one of type "gateway" keyed by hubId is
                        // appended. A later rename then finds it in the loop above.
                        nameMapping = new WaxNameMapping();
                        nameMapping.setId(hubId);
                        nameMapping.setType("gateway");
                        nameMapping.setName(newName);
                        nameMappings.add(nameMapping);
                    }

                    // The write needs a non-empty custom info record id. The whole custom info
                    // object, with every mapping in its list, becomes the JSON body.
                    String customInfoRid = gHub.getCustomInfoRid();
                    if (!TextUtils.isEmpty(customInfoRid)) {
                        EvdeliaService restService = ServiceGenerator.getRestService();
                        String customInfoJson = ServiceGenerator.getGson().toJson(gHub.getCustomInfo());
                        ((logging.core.Logger) null).log(customInfoJson);
                        // Stores the JSON under customInfoRid. The outcome arrives in one of the
                        // two callbacks below.
                        restService.writeDataSource(
                            customInfoRid,
                            customInfoJson,
                            new EvdeliaCallback<Response>() {
                                @Override
                                public void success(Response data, Response response) {
                                    // On success the in-memory hub takes the new name too, and the
                                    // keyboard is hidden using the Done button's window token.
                                    // RESULT_OK then carries the name back under "RESULT_STRING".
                                    gHub.setName(newName);
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    Intent intent = new Intent();
                                    intent.putExtra("RESULT_STRING", newName);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the form comes back with the failure text so the
                                    // user can edit and press Done again. The mapping list edited
                                    // above still holds the new name.
                                    gFailText.setVisibility( View.VISIBLE);
                                    gHelpText.setVisibility( View.VISIBLE );
                                    gHubNameEdit.setVisibility( View.VISIBLE );
                                    gHeaderBar.setVisibility( View.VISIBLE );
                                    gProgressText.setVisibility( View.GONE );
                                    gSpinner.setVisibility( View.GONE );
                                }
                            }
                        );
                    }
                }
            }
        });
    }
}
