/*
 * Shows the hub selected in the shared AppSession and offers back, rename and delete actions.
 * onCreate fills the header, firmware, hardware, identifier and local IP views once, while
 * onResume refreshes only the header name each time the screen comes back. Rename and delete open
 * other screens with startActivityForResult using request codes 1 and 2. onActivityResult matches
 * those codes to keep the returned name or to close this screen after a confirmed delete.
 */
package com.lordevex.mobile.hub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.devices.WaitForDeleteHubActivity;

public class HubDetails extends HockeyActivity {
    /**
     * Id of the hub that was selected when the screen was created.
     */
    String hubId;
    TextView headerText;
    TextView firmwareVersionText;
    TextView hardwareVersionText;
    TextView identifierText;
    TextView localIpText;
    AppSession appState;
    /**
     * Name handed back by the rename screen in the RESULT_STRING extra; it is set only on a
     * RESULT_OK reply to request 1.
     */
    String renamedHubName;

    @Override
    public void onResume() {
        super.onResume();

        // The session is read again on each resume, so a name changed while this screen was hidden
        // shows up. With no selected hub, the header keeps its previous text.
        AppSession appState = AppSession.getInstance();
        final WaxHub hub = appState.selectedHub;

        if (hub != null) {
            headerText = (TextView) findViewById(R.id.header_text);
            headerText.setText(hub.getName());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 1 is the rename request started from renameButton.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                renamedHubName = data.getStringExtra("RESULT_STRING");
            }
        }

        // Code 2 is the delete request started from the dialog. RESULT_OK closes the details, and
        // any other result leaves the screen open.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                HubDetails.this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_details);

        appState = AppSession.getInstance();
        // The session must already hold a selected hub here, since its id and fields are read
        // directly.
        final WaxHub hub = appState.selectedHub;
        hubId = hub.getId();

        headerText = (TextView) findViewById(R.id.header_text);
        firmwareVersionText = (TextView) findViewById(R.id.firmware_version_header);
        hardwareVersionText = (TextView) findViewById(R.id.hardware_version_header);
        identifierText = (TextView) findViewById(R.id.identifier_header);
        localIpText = (TextView) findViewById(R.id.local_ip_header);

        headerText.setText(hub.getName());
        // Each version line is set only when its raw value exists; otherwise the view keeps its
        // layout text.
        if (hub.getFwv() != null)
            firmwareVersionText.setText(String.valueOf(hub.getFirmwareVersionAsDecimal()));
        if (hub.getHwv() != null)
            hardwareVersionText.setText(String.valueOf(hub.getHardwareVersionAsDecimal()));
        identifierText.setText(hub.getId());
        localIpText.setText(hub.getLocalIpAddress());

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HubDetails.this.finish();
            }
        });
        Button renameButton = (Button) findViewById(R.id.rename_button);

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent renameIntent = new Intent(getApplicationContext(), RenameHub.class);
                startActivityForResult(renameIntent, 1);
            }
        });
        Button deleteButton = (Button) findViewById(R.id.delete_hub_button);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting is confirmed first. Only the Delete button starts the waiting screen,
                // while Cancel or a tap outside the cancelable dialog just closes it.
                new AlertDialog.Builder(HubDetails.this)
                        .setTitle("Delete Hub")
                        .setMessage("Are you sure? You will no longer receive alerts or notifications from your LeakSmart system.")
                        .setCancelable(true)
                        .setIcon(null)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent deleteHubIntent = new Intent(getApplicationContext(), WaitForDeleteHubActivity.class);
                                        // The outcome of this request reaches onActivityResult
                                        // with code 2.
                                        startActivityForResult(deleteHubIntent, 2);
                                    }
                                }

                        )
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }
}
