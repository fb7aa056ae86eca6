/*
 * Lets a user set a new password from a link whose Uri carries the reset key in its key query
 * parameter. onCreate closes the screen when that key is missing. It then wires focus listeners
 * that show per-field error text, and one TextWatcher that enables the confirm button only for
 * matching, valid passwords. Confirming sends the key and the new password to the server in a
 * ResetPasswordTask started by TaskExecutor, with a progress dialog shown meanwhile. A failure
 * shows a message chosen by the kind of RetrofitError. Success shows a dialog whose OK button
 * closes this screen and restarts the app at SplashActivity.
 */
package com.lordevex.mobile.login;

import android.app.ProgressDialog;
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
import com.evdelia.library.util.InputUtils;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;

import retrofit.RetrofitError;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;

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
        // Without data or a key, finish is followed by an immediate return, so all view setup
        // below is skipped.
        if (data == null) {
            finish();
            return;
        }

        // getQueryParameter gives null when key is absent. TextUtils.isEmpty treats null and an
        // empty value alike.
        resetKey = data.getQueryParameter("key");
        if (TextUtils.isEmpty(resetKey)) {
            finish();
            return;
        }

        newPasswordField = (EditText) findViewById(R.id.new_password_edit);
        newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The check runs only when focus leaves the field. An empty field clears any
                // earlier format error instead of flagging it.
                if (!hasFocus) {
                    if (isNotEmpty(newPasswordField)) {
                        String password = newPasswordField.getText().toString();
                        if (!InputUtils.isValidPassword(password)) {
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

        // The same watcher is attached to both fields, so an edit in either one re-evaluates the
        // confirm button.
        newPasswordField.addTextChangedListener(passwordWatcher);

        confirmPasswordField = (EditText) findViewById(R.id.new_password_edit_check);
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The mismatch error is set or cleared only when both fields have text. If
                    // either is empty, an earlier error stays as it was.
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

        InputUtils.setupUI(findViewById(android.R.id.content), this);
    }

    /**
     * Forwards to the no-argument version; the view is ignored.
     */
    public void handleProcessResetPassword(View view) {
        handleProcessResetPassword();
    }

    /**
     * Nothing is rechecked here. The match and password-rule checks exist only in passwordWatcher, which
     * is what enables confirmButton. The password text is read at the moment of the call.
     */
    public void handleProcessResetPassword() {
        // Pairs the key read in onCreate with the new password. The anonymous ResetPasswordTask
        // subclass below adds the dialogs around the request.
        final ResetPasswordKey resetPasswordKey = new ResetPasswordKey();
        resetPasswordKey.setKey(resetKey);
        resetPasswordKey.setNewPassword(newPasswordField.getText().toString());
        TaskExecutor.runTask(new ResetPasswordTask(this) {
            private Delivery progressDialog;

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled by back or by an outside touch. It stays
                // until onError or onResult dismisses it.
                progressDialog = PostOffice.newMail(ProcessForgotPasswordActivity.this)
                        .setStyle(new ProgressStyle.Builder(ProcessForgotPasswordActivity.this)
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                .setProgressMessage(R.string.reset_password_now)
                                .build()
                        )
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .build();
                progressDialog.show(ProcessForgotPasswordActivity.this.getSupportFragmentManager(), null);
            }

            @Override
            public void onError(Exception e) {
                // The progress dialog is dismissed first so it does not remain under the error
                // dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onError(e);
                Delivery.Builder dialog = PostOffice.newMail(ProcessForgotPasswordActivity.this)
                        .setTitle(R.string.reset_password_title)
                        .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        ;
                // An HTTP kind, meaning the server answered with an error status, shows
                // out_of_date_error. A NETWORK kind, meaning the request failed in transport,
                // shows network_error. Any other kind, or an exception that is not a
                // RetrofitError, shows unknown_error.
                if (e instanceof RetrofitError) {
                    RetrofitError retrofitError = (RetrofitError) e;

                    switch (retrofitError.getKind()) {
                        case HTTP:
                            dialog.setMessage(R.string.out_of_date_error);
                            break;
                        case NETWORK:
                            dialog.setMessage(R.string.network_error);
                            break;
                        default:
                            dialog.setMessage(R.string.unknown_error);
                            break;
                    }

                } else {
                    dialog.setMessage(R.string.unknown_error);
                }
                dialog.show(getSupportFragmentManager());
            }

            @Override
            public void onResult(Void result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onResult(result);

                // The success dialog can only be left through its OK button, because back and
                // outside touches are disabled.
                PostOffice.newMail(ProcessForgotPasswordActivity.this)
                        .setTitle(R.string.reset_password_title)
                        .setMessage(R.string.reset_password_successful)
                        .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish closes this screen. The base context is not an Activity,
                                // so FLAG_ACTIVITY_NEW_TASK is needed to start one from it.
                                // FLAG_ACTIVITY_CLEAR_TASK empties the existing task so
                                // SplashActivity becomes its only screen.
                                finish();

                                Intent intent = new Intent(getBaseContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getBaseContext().startActivity(intent);
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .build()
                        .show(ProcessForgotPasswordActivity.this.getSupportFragmentManager(), null);
            }

        }, resetPasswordKey);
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
            // are non-empty, they are equal, and InputUtils.isValidPassword accepts the password.
            boolean enabled = false;
            if (isNotEmpty(newPasswordField) && isNotEmpty(confirmPasswordField)) {
                enabled = true;
                String password = newPasswordField.getText().toString();
                // Example: new "a1" with confirm "a2" keeps the button off whatever the password
                // rule says. New "a1" with confirm "a1" enables it only if isValidPassword("a1")
                // is true.
                if (!password.equals(confirmPasswordField.getText().toString())) {
                    enabled = false;
                }
                if (!InputUtils.isValidPassword(password)) {
                    enabled = false;
                }
            }

            confirmButton.setEnabled(enabled);
        }
    };

    /**
     * Counts characters only, so a field that holds nothing but spaces counts as not empty.
     */
    private static boolean isNotEmpty(EditText et) {
        if (et.length() > 0) {
            return true;
        }
       return false;
    }

    /**
     * An inner class, so each instance holds its enclosing activity. compute only sends the
     * request; the UI reactions come from the anonymous subclass in handleProcessResetPassword.
     */
    class ResetPasswordTask extends SafeAsyncTask<ResetPasswordKey, Void, Void> {
        public ResetPasswordTask(Context context) {
            super(context);
        }

        @Override
        public final Void compute(ResetPasswordKey... keys) throws Exception {
            // Only the first key is sent. With no keys, no request is made and compute still
            // returns null without throwing.
            if (keys != null && keys.length > 0) {

                // A service for a fixed endpoint is built on every call, with both remaining
                // arguments null.
                EvdeliaService evdeliaService = ServiceGenerator.getService(
                        EvdeliaService.class,
                        "https://api.example:443",
                        null,
                        null
                );

                // Exceptions from the call are not caught here and propagate out of compute.
                evdeliaService.resetPassword(keys[0]);
            }
            return null;
        }
    }
}
