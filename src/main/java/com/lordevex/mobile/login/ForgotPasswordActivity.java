/*
 * Lets a user ask for a password reset by email. Two listeners check the email field: losing focus
 * sets or clears an error, and every edit enables the confirm button only while the text passes
 * InputUtils.isValidEmail. Confirming copies the text into the email field and runs a
 * ResetPasswordTask, whose compute sends it to resetPassword on a service with no credentials. An
 * anonymous subclass adds the dialogs: a blocking progress dialog first, then a success dialog
 * whose OK closes the screen, or an error dialog whose OK keeps the user here.
 */
package com.lordevex.mobile.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.ResetMessage;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;
import com.evdelia.library.util.InputUtils;
import com.lordevex.mobile.R;

import retrofit.RetrofitError;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;

public class ForgotPasswordActivity extends HockeyActivity {

    private EditText emailEdit;
    private Button confirmButton;
    /**
     * Snapshot of the email text, written by handleForgotPassword just before the task starts and
     * read by ResetPasswordTask.compute, which as an inner class sees this field of the activity
     * that created it.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Checking on focus loss keeps the error from appearing while the user is still
                // typing. An empty field counts as no error: clearing the field and moving away
                // takes the else branch and removes an earlier error, while text that isValidEmail
                // rejects shows the wrong-format message.
                if (!hasFocus) {
                    // Email
                    boolean validEmail = hasText(emailEdit) && InputUtils.isValidEmail(emailEdit.getText().toString());
                    if(hasText(emailEdit) && !validEmail) {
                        emailEdit.setError(getString(R.string.wrong_email_format));
                    } else {
                        emailEdit.setError(null);
                    }
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.confirm_button);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed on every edit, so the button follows the current text: an empty field
                // gives filled false and disables it. Text that isValidEmail rejects disables it
                // too. validEmail already implies filled, so enabled always equals validEmail.
                boolean filled = hasText(emailEdit);

                boolean validEmail = filled && InputUtils.isValidEmail(emailEdit.getText().toString());
                boolean enabled = filled && validEmail;
                confirmButton.setEnabled(enabled);
            }
        });

        InputUtils.setupUI(findViewById(android.R.id.content), this);

    }

    private static boolean hasText(EditText editText) {
        return (editText.length() > 0);
    }

    /**
     * Overload with the View parameter that click handlers receive; it ignores the view and
     * delegates to the no-argument version.
     */
    public void handleForgotPassword(View view) {
        handleForgotPassword();
    }

    public void handleForgotPassword() {

        // Copy the text into the field before starting the task, because compute() runs off the UI
        // thread and reads email, not the view.
        email = emailEdit.getText().toString();

        TaskExecutor.runTask(new ResetPasswordTask(this) {

            // Belongs to this one task instance. It is set in onPreExecute and dismissed in
            // whichever of onResult or onError runs; the null checks cover a callback arriving
            // without it.
            Delivery progressDialog;

            @Override
            public void onResult(Void result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Neither back nor an outside touch closes this dialog, so OK is the way out, and
                // it finishes the activity.
                Delivery.Builder builder = PostOffice.newMail(ForgotPasswordActivity.this)
                        .setTitle(R.string.forgot_password_title)
                        .setMessage(R.string.post_success_message)
                        .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false);
                builder.build().show(getSupportFragmentManager(), null);
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled, so the user cannot leave or resend
                // while the request is running.
                progressDialog = PostOffice.newMail(ForgotPasswordActivity.this)
                        .setStyle(new ProgressStyle.Builder(ForgotPasswordActivity.this)
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                .setProgressMessage(R.string.forgot_password_sending)
                                .build())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .build();

                progressDialog.show(getSupportFragmentManager(), null);
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Delivery.Builder builder = PostOffice.newMail(ForgotPasswordActivity.this)
                        .setTitle(R.string.forgot_password_title)
                        .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false);
                // A RetrofitError of kind NETWORK gives the network message, kind HTTP (the server
                // sent an error status) gives the invalid-email message, and any other kind or
                // exception gives the unknown-error message. OK only dismisses, so the user can
                // correct the address and try again.
                if (e instanceof RetrofitError) {
                    RetrofitError er = (RetrofitError) e;
                    switch (er.getKind()) {
                        case NETWORK:
                            builder.setMessage(R.string.network_error);
                            break;
                        case HTTP:
                            builder.setMessage(R.string.invalidate_email);
                            break;
                        default:
                            builder.setMessage(R.string.unknown_error);
                    }
                } else {
                    builder.setMessage(R.string.unknown_error);
                }
                builder.show(getSupportFragmentManager());
            }

        });
    }

    /**
     * Defines compute alone; progress, result and error handling come from the anonymous subclass
     * in handleForgotPassword.
     */
    class ResetPasswordTask extends SafeAsyncTask<Void, Void, Void> {

        public ResetPasswordTask(Context context) {
            super(context);
        }

        /**
         * No login is needed: the service is built with null credentials. The response is
         * discarded and null is returned, so onResult ignores its argument.
         */
        @Override
        public Void compute(Void... params) throws Exception {
            // Do not need login
            EvdeliaService service = ServiceGenerator.getService(EvdeliaService.class, "https://api.example:443", null, null);
            ResetMessage resetMessage = new ResetMessage();
            resetMessage.setEmail(email);
            service.resetPassword(resetMessage);
            return null;
        }
    }

}
