/*
 * Third sign-up step. It takes a password and its confirmation and forwards the password, with the
 * name and email extras it received, to the confirm screen. Each field's watcher enables Next only
 * when the text just changed passes InputUtils.isValidPassword and equals the other field exactly.
 * The click handler checks format first, then equality, and puts an error on the field at fault.
 * It moves on only when both checks hold.
 */
package com.lordevex.mobile.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.util.InputUtils;
import com.lordevex.mobile.R;

public class CreateNewUserPasswordActivity extends HockeyActivity {

    private EditText passwordEdit;
    private EditText passwordConfirmEdit;

    private Toolbar toolbar;

    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_user_password);

        passwordEdit  = (EditText) findViewById(R.id.password_edit);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Password");

        nextButton = (Button) findViewById(R.id.next_button);

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Format is checked on the main field only, and a mismatch is reported on the
                    // confirm field. Because format is checked first, a badly formed password
                    // shows only the format error even if the two fields differ.
                    if (!InputUtils.isValidPassword(passwordEdit.getText().toString()))
                        passwordEdit.setError(getString(R.string.wrong_password_format));
                    else if (!TextUtils.equals(
                            passwordEdit.getText().toString(),
                            passwordConfirmEdit.getText().toString()
                    )) {
                        passwordConfirmEdit.setError(getString(R.string.reset_password_not_the_same));
                    } else {
                        Intent intent = new Intent (getApplicationContext(), CreateNewUserConfirmActivity.class);
                        // Carries first_name, last_name and email forward. The password is added
                        // as typed and, unlike the email, is not trimmed.
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra("password", passwordEdit.getText().toString());
                        startActivity(intent);
                    }
                }
            });
        }

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // TextUtils.equals compares contents exactly, including case and spaces, so "Abc"
                // and "abc " do not match.
                boolean result = InputUtils.isValidPassword(s.toString()) &&
                        TextUtils.equals(s.toString(), passwordConfirmEdit.getText().toString());
                nextButton.setEnabled(result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordConfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Here validity is tested on the confirmation text. When the two fields are equal,
                // that is the same as testing the password itself.
                boolean result = InputUtils.isValidPassword(s.toString()) &&
                        TextUtils.equals(s.toString(), passwordEdit.getText().toString());
                nextButton.setEnabled(result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
