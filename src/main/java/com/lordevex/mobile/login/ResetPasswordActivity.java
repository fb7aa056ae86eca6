package com.lordevex.mobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import com.evdelia.library.util.c_2;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;

import retrofit.RetrofitError;

/**
 * Changes the signed-in user's password. The old password is checked locally against the one
 * stored in AccountManager; the server never sees it.
 */
public class ResetPasswordActivity extends HockeyActivity {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button confirmButton;
    String newPassword;
    private String currentPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        AccountManager accountManager = AccountManager.get(this);
        com.evdelia.library.a_2 appSession = com.evdelia.library.a_2.a();
        // Without a session user name there is no account to read the stored password from, so the
        // screen closes. currentPassword can still be null if the account stores none, and then no
        // typed old password ever matches.
        if (appSession != null && !TextUtils.isEmpty(appSession.c)) {
            String userName = appSession.c;
            // The account type string must match the one used when the new password is saved below
            // and the one in LoginAuthenticator.
            currentPassword = accountManager.getPassword(new Account(userName, "com.lordevex.mobile"));
        } else {
            finish();
            return;
        }

        oldPasswordField = (EditText) findViewById(R.id.old_password_edit);
        oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validated on focus loss only. An empty field clears the error.
                if (!hasFocus) {
                    if (isNotEmpty(oldPasswordField)) {
                        String oldPassword = oldPasswordField.getText().toString();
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
                    // A format error takes priority over the reuse error. Reuse is flagged only
                    // when the old field holds the correct password, so a wrong old password does
                    // not also mark this field.
                    if (isNotEmpty(newPasswordField) && isNotEmpty(oldPasswordField)) {
                        String oldPassword = oldPasswordField.getText().toString();
                        String password = newPasswordField.getText().toString();
                        if (!c_2.b(password)) {
                            newPasswordField.setError(getString(R.string.wrong_password_format));
                        } else if (TextUtils.equals(currentPassword, oldPassword) && TextUtils.equals(oldPassword, password)) {
                            newPasswordField.setError(getString(R.string.wrong_password_can_not_use_old));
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
                    // Both fields must hold text for a mismatch to be reported; otherwise the
                    // error is cleared.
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

        confirmPasswordField.addTextChangedListener(passwordWatcher);

        confirmButton = (Button) findViewById(R.id.confirm_button);

        c_2.a(findViewById(android.R.id.content), this);
    }

    public void handleResetPassword(View view) {
        handleResetPassword();
    }

    /**
     * An empty new password sends nothing and shows no message.
     */
    public void handleResetPassword() {
        newPassword = newPasswordField.getText().toString();
        if (!TextUtils.isEmpty(newPassword)) {
            UpdateUserTask task = new UpdateUserTask(this) {
                private com.r0adkll.postoffice.a.a_2 progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = com.r0adkll.postoffice.a_2.a(ResetPasswordActivity.this)
                            .a(new com.r0adkll.postoffice.b.b_2.a_2(ResetPasswordActivity.this)
                                            .b(1)
                                            .a(R.string.reset_password_now)
                                            .a()
                                            .b()
                            )
                            .a(false)
                            .b(false)
                            .a();
                    progressDialog.a(ResetPasswordActivity.this.getSupportFragmentManager(), null);
                }

                @Override
                protected void a(Exception e) {
                    if (progressDialog != null) {
                        progressDialog.a();
                    }
                    super.a(e);
                    com.r0adkll.postoffice.a.a_2.a_3 dialog = com.r0adkll.postoffice.a_2
                            .a(ResetPasswordActivity.this)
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

                    // The stored password is updated only after the server accepts the change. The
                    // value in appSession.d is then invalidated as a token of this type. This
                    // makes LoginAuthenticator.getAuthToken find no cached token and rebuild one
                    // from the new password.
                    com.evdelia.library.a_2 appSession = com.evdelia.library.a_2.a();

                    if (appSession != null && !TextUtils.isEmpty(appSession.c)) {
                        String accountName = appSession.c;
                        Account account = new Account(accountName, "com.lordevex.mobile");

                        AccountManager accountManager = AccountManager.get(ResetPasswordActivity.this);
                        accountManager.setPassword(account, newPassword);
                        accountManager.invalidateAuthToken("com.lordevex.mobile", appSession.d);
                    }

                    com.r0adkll.postoffice.a_2
                            .a(ResetPasswordActivity.this)
                            .a(R.string.reset_password_title)
                            .b(R.string.reset_password_successful)
                            .a(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same restart as after a reset from a link. CLEAR_TASK
                                    // removes every existing activity, so Back cannot reach the
                                    // form or any screen that still holds the old session.
                                    finish();
                                    Intent intent = new Intent(getBaseContext(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getBaseContext().startActivity(intent);
                                }
                            })
                            .a(false)
                            .b(false)
                            .a()
                            .a(ResetPasswordActivity.this.getSupportFragmentManager(), null);
                }
            };
            User user = new User();
            user.setPassword(newPassword);
            user.setPermissions(null);
            user.setGroups(null);
            com.evdelia.library.a.b_2.a(task, new User[]{user});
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
            // new equals confirm, old equals the stored password, new differs from old, and c_2.b
            // accepts new. Example: stored "abc", old "abc", new "abc" keeps it disabled because
            // new equals old.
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

                if (!c_2.b(password)) {
                    enabled = false;
                }
            }

            confirmButton.setEnabled(enabled);
        }
    };

    private static boolean isNotEmpty(EditText et) {
        if (et.length() > 0) {
            return true;
        }
       return false;
    }

    class UpdateUserTask extends com.evdelia.library.a.a_2 {
        public UpdateUserTask(Context context) {
            super(context);
        }

        @Override
        protected final Object a(Object[] objects) throws Exception {
            // Only the first User is sent, and the update targets the id from appSession.a. When
            // appSession.a is null, no request is made and the task still returns null.
            final User[] user = (User[]) objects;
            if (user != null && user.length > 0) {

                EvdeliaService evdeliaService = ServiceGenerator.getRestService();

                com.evdelia.library.a_2 appSession = com.evdelia.library.a_2.a();
                if (appSession.a != null) {
                    evdeliaService.updateUser(appSession.a.getId(), user[0]);
                }

            }
            return null;
        }
    }
}
