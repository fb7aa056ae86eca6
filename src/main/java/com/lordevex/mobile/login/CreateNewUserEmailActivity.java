/*
 * Second sign-up step. It collects an email address and forwards it, trimmed, together with the
 * extras from the name step, to the password screen. A text watcher enables Next only while the
 * trimmed text passes InputUtils.isValidEmail. The click handler checks again and marks the field
 * with an error instead of moving on.
 */
package com.lordevex.mobile.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.util.InputUtils;
import com.lordevex.mobile.R;

public class CreateNewUserEmailActivity extends HockeyActivity {

    private EditText emailEdit;

    private Toolbar toolbar;

    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_user_email);
        emailEdit  = (EditText) findViewById(R.id.email_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Email");

        nextButton = (Button) findViewById(R.id.next_button);

        // The click check also covers the state before any typing, since the watcher runs only on
        // a text change and the code sets no initial button state.
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks and passes on the trimmed text, as the watcher below checks.
                    if (!InputUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                        emailEdit.setError(getString(R.string.wrong_email_format));
                    } else {
                        Intent intent = new Intent (getApplicationContext(), CreateNewUserPasswordActivity.class);
                        // Copies first_name and last_name from the incoming intent so they reach
                        // the confirm screen. The incoming extras must be non-null here.
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra("email", emailEdit.getText().toString().trim());
                        startActivity(intent);
                    }
                }
            });
        }

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimming means leading or trailing spaces do not change the result. The check
                // reruns on every change, so an edit that breaks the format disables Next at once.
                boolean result = InputUtils.isValidEmail(s.toString().trim());
                nextButton.setEnabled(result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
