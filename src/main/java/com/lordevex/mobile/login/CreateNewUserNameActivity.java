/*
 * First sign-up step. It collects a first and last name and starts the email screen with them as
 * the first_name and last_name extras. Two watchers, one per field, enable Next only when both
 * names are at least two characters after trimming, each reading the other field's current text.
 * The click handler applies a looser check, only that both fields are non-empty, and passes the
 * text on as typed.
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
import com.lordevex.mobile.R;

public class CreateNewUserNameActivity extends HockeyActivity {

    private EditText firstNameEdit;
    private EditText lastNameEdit;

    private Toolbar toolbar;

    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_user_name);
        firstNameEdit  = (EditText) findViewById(R.id.first_name_edit);
        lastNameEdit  = (EditText) findViewById(R.id.last_name_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Name");

        nextButton = (Button) findViewById(R.id.next_button);

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only non-empty, untrimmed text is required here, so the stricter
                    // two-character rule holds only through the watchers enabling or disabling the
                    // button.
                    if (firstNameEdit.length() > 0 && lastNameEdit.length() > 0) {
                        // A fresh intent with no extras copied, since these two names are the
                        // first values in the chain.
                        Intent intent = new Intent (getApplicationContext(), CreateNewUserEmailActivity.class);
                        intent.putExtra("first_name", firstNameEdit.getText().toString());
                        intent.putExtra("last_name", lastNameEdit.getText().toString());
                        startActivity(intent);
                    }
                }
            });
        }

        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: first " Al " trims to "Al" (2) and last "Li" (2) gives true, while
                // first "A" (1) gives false whatever the last name is.
                boolean result = s.toString().trim().length() >= 2 &&
                        lastNameEdit.getText().toString().trim().length()  >= 2;
                nextButton.setEnabled(result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Mirrors the first watcher with the roles swapped, so an edit to either field
                // re-evaluates both names.
                boolean result = s.toString().trim().length() >= 2 &&
                        firstNameEdit.getText().toString().trim().length()  >= 2;
                nextButton.setEnabled(result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
