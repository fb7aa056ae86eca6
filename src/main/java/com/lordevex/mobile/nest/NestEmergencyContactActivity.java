/*
 * Shows the saved Nest emergency contact name and phone number in two text views, so the user can
 * edit them, and saves both back when the save button is tapped. The back button closes the screen
 * without saving.
 */
package com.lordevex.mobile.nest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.orhanobut.hawk.Hawk;

public class NestEmergencyContactActivity extends HockeyActivity {

    // Stores the contact information
    PrefsHelper settings;

    // Name and number views
    TextView contactNameView;
    TextView contactNumberView;

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nest_emergency_contact);

        settings = new PrefsHelper();

        contactNameView = (TextView)findViewById(R.id.alert_contact_name);
        contactNumberView = (TextView)findViewById(R.id.alert_contact_number);

        // Each field is filled only when its key exists; otherwise the text from the layout stays.
        if(PrefsHelper.hasKey("NEST_EMERGENCY_CONTACT_NAME")) {
            contactNameView.setText(Hawk.get("NEST_EMERGENCY_CONTACT_NAME").toString());
        }

        if(PrefsHelper.hasKey("NEST_EMERGENCY_CONTACT_PHONE")) {
            contactNumberView.setText(Hawk.get("NEST_EMERGENCY_CONTACT_PHONE").toString());
        }

        ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Edits are dropped; nothing is written on this path.
                finish();
            }
        });

        Button saveButton = (Button)findViewById(R.id.save_contact);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save the values from the text boxes
                String name = contactNameView.getText().toString();
                String number = contactNumberView.getText().toString();

                // Both values are written every time, even when empty, so clearing a field
                // replaces the stored value with an empty string.
                PrefsHelper.put("NEST_EMERGENCY_CONTACT_NAME", name);
                PrefsHelper.put("NEST_EMERGENCY_CONTACT_PHONE", number);

                finish();
            }
        });
    }
}
