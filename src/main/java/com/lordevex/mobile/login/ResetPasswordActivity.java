/*
 * Lets a signed-in user change their password. onCreate loads the password stored in
 * AccountManager for the session user's account and closes the screen when there is no session
 * user. Every old-password check compares against that stored value. Focus listeners show
 * per-field error text, while one TextWatcher shared by all three fields enables the confirm
 * button. Confirming sends a User that carries only the new password through UpdateUserTask. On
 * success, the stored password is replaced, the session token is invalidated, and an OK dialog
 * restarts the app at SplashActivity. Failures show a message chosen by the RetrofitError kind.
 */
package com.lordevex.mobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.user.User;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.util.InputUtils;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;

import retrofit.RetrofitError;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;
import com.evdelia.library.AppSession;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;

public class ResetPasswordActivity extends HockeyActivity {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button confirmButton;
    /**
     * Copy of the new password taken when confirm is pressed. onResult stores this value in
     * AccountManager, so edits made while the request runs are not saved.
     */
    String newPassword;
    /**
     * Read once in onCreate and not refreshed afterwards. If it is null, TextUtils.equals never
     * matches it against typed text, so the old-password checks always fail.
     */
    private String currentPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        AccountManager accountManager = AccountManager.get(this);
        AppSession appSession = AppSession.getInstance();
        // A missing session or an empty userId ends the screen, because no account can be built to
        // read a password from.
        if (appSession != null && !TextUtils.isEmpty(appSession.userId)) {
            String userName = appSession.userId;
            // The account is identified by the session userId and the app's account type, the same
            // pair used again in onResult.
            currentPassword = accountManager.getPassword(new Account(userName, "com.lordevex.mobile"));
        } else {
            finish();
            // Returning right after finish skips all view setup, so the fields below are never
            // assigned in that case.
            return;
        }

        oldPasswordField = (EditText) findViewById(R.id.old_password_edit);
        oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (isNotEmpty(oldPasswordField)) {
                        String oldPassword = oldPasswordField.getText().toString();
                        // The typed old password must equal the stored one exactly. An empty field
                        // clears the error instead of flagging it.
                        if (!TextUtils.equals(currentPassword, oldPassword)) {
                            oldPasswordField.setError(getString(R.string.reset_password_wrong_old_password));
                        } else {
                            oldPasswordField.setError(null);
                        }
                    } else {
                        oldPasswordField.setError(null);
                    }
                }
            }
        });

        oldPasswordField.addTextChangedListener(passwordWatcher);

        newPasswordField = (EditText) findViewById(R.id.new_password_edit);
        newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (isNotEmpty(newPasswordField) && isNotEmpty(oldPasswordField)) {
                        String oldPassword = oldPasswordField.getText().toString();
                        String password = newPasswordField.getText().toString();
                        // The format error takes precedence. The reuse error appears only when the
                        // old field matches the stored password and the new password equals it.
                        // Example: stored "Abc1", old "Abc1", new "Abc1", with a valid format,
                        // shows wrong_password_can_not_use_old. Old "Xyz9" with new "Xyz9" shows
                        // no error here, since the old password is wrong.
                        if (!InputUtils.isValidPassword(password)) {
                            newPasswordField.setError(getString(R.string.wrong_password_format));
                        } else if (TextUtils.equals(currentPassword, oldPassword) && TextUtils.equals(oldPassword, password)) {
                            newPasswordField.setError(getString(R.string.wrong_password_can_not_use_old));
                        } else {
                            newPasswordField.setError(null);
                        }
                    } else {
                        // If either the new or the old field is empty, any earlier error on the
                        // new field is cleared.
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
                    // Unlike the other screen's confirm check, an empty confirm or new field
                    // clears the mismatch error here.
                    if (isNotEmpty(confirmPasswordField) && isNotEmpty(newPasswordField)) {
                        if (!TextUtils.equals(newPasswordField.getText().toString(), confirmPasswordField.getText().toString())) {
                            confirmPasswordField.setError(getString(R.string.reset_password_not_the_same));
                        } else {
                            confirmPasswordField.setError(null);
                        }
                    } else {
                        confirmPasswordField.setError(null);
                    }
                }
            }
        });

        // All three fields share one watcher, so editing any of them, the old password included,
        // re-evaluates the button.
        confirmPasswordField.addTextChangedListener(passwordWatcher);

        confirmButton = (Button) findViewById(R.id.confirm_button);

        InputUtils.setupUI(findViewById(android.R.id.content), this);
    }

    /**
     * Forwards to the no-argument version; the view is ignored.
     */
    public void handleResetPassword(View view) {
        handleResetPassword();
    }

    public void handleResetPassword() {
        // The only check made here is that the new password is not empty. An empty field makes the
        // call do nothing.
        newPassword = newPasswordField.getText().toString();
        if (!TextUtils.isEmpty(newPassword)) {
            UpdateUserTask task = new UpdateUserTask(this) {
                private Delivery progressDialog;

                @Override
                protected void onPreExecute() {
                    // The progress dialog cannot be cancelled by back or by an outside touch. It
                    // stays until onError or onResult dismisses it.
                    progressDialog = PostOffice.newMail(ResetPasswordActivity.this)
                            .setStyle(new ProgressStyle.Builder(ResetPasswordActivity.this)
                                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                            .setProgressMessage(R.string.reset_password_now)
                                            .build()
                            )
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .build();
                    progressDialog.show(ResetPasswordActivity.this.getSupportFragmentManager(), null);
                }

                @Override
                public void onError(Exception e) {
                    // The progress dialog is dismissed first so it does not remain under the error
                    // dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    super.onError(e);
                    Delivery.Builder dialog = PostOffice.newMail(ResetPasswordActivity.this)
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
                    // HTTP kind shows out_of_date_error, NETWORK kind shows network_error, and any
                    // other kind or non-Retrofit exception shows unknown_error.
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
                    // The progress dialog goes first here too, before the account update and the
                    // success dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    super.onResult(result);

                    // The stored password is updated only after the server accepts the change. The
                    // value in appSession.token is then invalidated as a token of this type. This
                    // makes LoginAuthenticator.getAuthToken find no cached token and rebuild one
                    // from the new password.
                    AppSession appSession = AppSession.getInstance();

                    // Repeats the session check from onCreate. If the session user is gone by now,
                    // the server change stands but AccountManager is left unchanged.
                    if (appSession != null && !TextUtils.isEmpty(appSession.userId)) {
                        String accountName = appSession.userId;
                        Account account = new Account(accountName, "com.lordevex.mobile");

                        AccountManager accountManager = AccountManager.get(ResetPasswordActivity.this);
                        accountManager.setPassword(account, newPassword);
                        accountManager.invalidateAuthToken("com.lordevex.mobile", appSession.token);
                    }

                    // The success dialog can only be left through its OK button, because back and
                    // outside touches are disabled.
                    PostOffice.newMail(ResetPasswordActivity.this)
                            .setTitle(R.string.reset_password_title)
                            .setMessage(R.string.reset_password_successful)
                            .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // finish closes this screen. The base context is not an
                                    // Activity, so FLAG_ACTIVITY_NEW_TASK is needed.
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
                            .show(ResetPasswordActivity.this.getSupportFragmentManager(), null);
                }
            };
            // The payload sets only the password and explicitly sets permissions and groups to
            // null.
            User user = new User();
            user.setPassword(newPassword);
            user.setPermissions(null);
            user.setGroups(null);
            // The task is started only after all its UI hooks are defined, with the User as its
            // single argument.
            TaskExecutor.runTask(task, user);
        }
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
            // The button is enabled only when all of these hold: all three fields are non-empty,
            // new equals confirm, old equals the stored password, new differs from old, and
            // InputUtils.isValidPassword accepts new. Example: stored "abc", old "abc", new "abc"
            // keeps it disabled because new equals old.
            boolean enabled = false;
            if (isNotEmpty(oldPasswordField)
                    && isNotEmpty(newPasswordField)
                    && isNotEmpty(confirmPasswordField)) {
                enabled = true;

                final String oldPassword = oldPasswordField.getText().toString();
                final String password = newPasswordField.getText().toString();
                final String confirmPassword = confirmPasswordField.getText().toString();

                if (!TextUtils.equals(password, confirmPassword)) {
                    enabled = false;
                }

                if (!TextUtils.equals(currentPassword, oldPassword)) {
                    enabled = false;
                }

                if (TextUtils.equals(oldPassword, password)) {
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
     * compute only sends the update; the dialogs and the AccountManager changes come from the
     * anonymous subclass in handleResetPassword.
     */
    class UpdateUserTask extends SafeAsyncTask<User, Void, Void> {
        public UpdateUserTask(Context context) {
            super(context);
        }

        @Override
        public final Void compute(User... users) throws Exception {
            // Only the first User is sent, and the update targets the id from appSession.user. When
            // appSession.user is null, no request is made and the task fails.
            if (users != null && users.length > 0) {

                // Uses the shared REST service from ServiceGenerator, rather than one built for a
                // fixed endpoint as the reset-link flow does.
                EvdeliaService evdeliaService = ServiceGenerator.getRestService();

                AppSession appSession = AppSession.getInstance();
                if (appSession.user != null) {
                    // The user id from the session goes first and the payload second. Exceptions
                    // from this call are not caught and propagate out of compute.
                    evdeliaService.updateUser(appSession.user.getId(), users[0]);
                } else {
                    throw new IllegalStateException("No signed-in user to update");
                }

            }
            return null;
        }
    }
}
