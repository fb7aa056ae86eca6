package com.lordevex.mobile.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.ResetPasswordKey;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.util.c_2;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;

import retrofit.RetrofitError;

/**
 * Screen that sets a new password from a reset link. The link's "key" query parameter is sent
 * together with the typed password.
 */
public class ProcessForgotPasswordActivity extends HockeyActivity {
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private String resetKey;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_forgot_password);

        final Intent intent = getIntent();
        final Uri data = intent.getData();
        // Without a URI there is no reset key to send, so the screen closes before any views are
        // wired.
        if (data == null) {
            finish();
            return;
        }

        resetKey = data.getQueryParameter("key");
        // A missing or empty "key" parameter also closes the screen. Past this point resetKey is
        // non-empty for the activity's whole life.
        if (TextUtils.isEmpty(resetKey)) {
            finish();
            return;
        }

        newPasswordField = (EditText) findViewById(R.id.new_password_edit);
        newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The check runs only when focus leaves the field, so errors do not appear
                // mid-typing. An empty field clears any earlier error rather than flagging it.
                if (!hasFocus) {
                    if (isNotEmpty(newPasswordField)) {
                        String password = newPasswordField.getText().toString();
                        if (!c_2.b(password)) {
                            newPasswordField.setError(getString(R.string.wrong_password_format));
                        } else {
                            newPasswordField.setError(null);
                        }
                    } else {
                        newPasswordField.setError(null);
                    }
                }
            }
        });

        newPasswordField.addTextChangedListener(passwordWatcher);

        confirmPasswordField = (EditText) findViewById(R.id.new_password_edit_check);
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // A mismatch is reported only when both fields hold text. If either is empty,
                    // the previous error state is left unchanged.
                    if (isNotEmpty(newPasswordField) && isNotEmpty(confirmPasswordField)) {
                        if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                            confirmPasswordField.setError(getString(R.string.reset_password_not_the_same));
                        } else {
                            confirmPasswordField.setError(null);
                        }
                    }
                }
            }
        });

        confirmPasswordField.addTextChangedListener(passwordWatcher);

        confirmButton = (Button) findViewById(R.id.confirm_button);

        c_2.a(findViewById(android.R.id.content), this);
    }

    public void handleProcessResetPassword(View view) {
        handleProcessResetPassword();
    }

    /**
     * Nothing is rechecked here. The match and c_2.b checks exist only in passwordWatcher, which
     * is what enables confirmButton. The password text is read at the moment of the call.
     */
    public void handleProcessResetPassword() {
        final ResetPasswordKey resetPasswordKey = new ResetPasswordKey();
        resetPasswordKey.setKey(resetKey);
        resetPasswordKey.setNewPassword(newPasswordField.getText().toString());
        com.evdelia.library.a.b_2.a(new ResetPasswordTask(this) {
            private com.r0adkll.postoffice.a.a_2 progressDialog;

            @Override
            protected void onPreExecute() {
                // Shown before the request starts and dismissed in both result callbacks below.
                progressDialog = com.r0adkll.postoffice.a_2.a(ProcessForgotPasswordActivity.this)
                        .a(new com.r0adkll.postoffice.b.b_2.a_2(ProcessForgotPasswordActivity.this)
                                .b(1)
                                .a(R.string.reset_password_now)
                                .a()
                                .b()
                        )
                        .b(false)
                        .a(false)
                        .a();
                progressDialog.a(ProcessForgotPasswordActivity.this.getSupportFragmentManager(), null);
            }

            @Override
            protected void a(Exception e) {
                // The progress dialog is dismissed first so it does not stay on top of the result
                // dialog.
                if (progressDialog != null) {
                    progressDialog.a();
                }
                super.a(e);
                com.r0adkll.postoffice.a.a_2.a_3 dialog = com.r0adkll.postoffice.a_2
                        .a(ProcessForgotPasswordActivity.this)
                        .a(R.string.reset_password_title)
                        .a(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .a(false)
                        .b(false)
                        ;
                // Only RetrofitError carries a kind. HTTP and NETWORK each get their own message.
                // Every other kind, and any non-Retrofit exception, falls back to unknown_error.
                if (e instanceof RetrofitError) {
                    RetrofitError retrofitError = (RetrofitError) e;

                    switch (retrofitError.getKind()) {
                        case HTTP:
                            dialog.b(R.string.out_of_date_error);
                            break;
                        case NETWORK:
                            dialog.b(R.string.network_error);
                            break;
                        default:
                            dialog.b(R.string.unknown_error);
                            break;
                    }

                } else {
                    dialog.b(R.string.unknown_error);
                }
                dialog.a(getSupportFragmentManager());
            }

            @Override
            protected void a(Object obj) {
                Void result = (Void) obj;
                if (progressDialog != null) {
                    progressDialog.a();
                }
                super.a(result);

                com.r0adkll.postoffice.a_2
                        .a(ProcessForgotPasswordActivity.this)
                        .a(R.string.reset_password_title)
                        .b(R.string.reset_password_successful)
                        .a(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This screen finishes and SplashActivity starts in a fresh task.
                                // CLEAR_TASK drops the existing task, so Back cannot return to the
                                // reset form. NEW_TASK is required alongside CLEAR_TASK, and also
                                // because the start goes through the base context rather than an
                                // activity.
                                finish();

                                Intent intent = new Intent(getBaseContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getBaseContext().startActivity(intent);
                            }
                        })
                        .a(false)
                        .b(false)
                        .a()
                        .a(ProcessForgotPasswordActivity.this.getSupportFragmentManager(), null);
            }

        }, new ResetPasswordKey[]{resetPasswordKey});
    }

    private final TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in either field. The button is enabled only when both fields
            // are non-empty, they are equal, and c_2.b accepts the password.
            boolean enabled = false;
            if (isNotEmpty(newPasswordField) && isNotEmpty(confirmPasswordField)) {
                enabled = true;
                String password = newPasswordField.getText().toString();
                if (!password.equals(confirmPasswordField.getText().toString())) {
                    enabled = false;
                }
                if (!c_2.b(password)) {
                    enabled = false;
                }
            }

            confirmButton.setEnabled(enabled);
        }
    };

    /**
     * This is a length check only, so a field holding just spaces counts as not empty.
     */
    private static boolean isNotEmpty(EditText et) {
        if (et.length() > 0) {
            return true;
        }
       return false;
    }

    class ResetPasswordTask extends com.evdelia.library.a.a_2 {
        public ResetPasswordTask(Context context) {
            super(context);
        }

        @Override
        protected final Object a(Object[] params) throws Exception {
            // Only the first key is sent. A null or empty array returns null without making any
            // request.
            ResetPasswordKey[] keys = (ResetPasswordKey[]) params;
            if (keys != null && keys.length > 0) {

                EvdeliaService evdeliaService = ServiceGenerator.getService(
                        EvdeliaService.class,
                        "https://api.example:443",
                        null,
                        null
                );

                evdeliaService.resetPassword(keys[0]);
            }
            return null;
        }
    }
}
