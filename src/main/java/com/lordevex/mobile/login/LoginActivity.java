/*
 * Signs a user in and stores the result with AccountManager. The launching intent sets the mode:
 * without a username extra a new account is added, with one an existing account's password is
 * replaced, and the confirmCredentials extra switches to updating the password and returning a
 * boolean result. The login button is enabled while both fields have text; pressing it or Enter
 * copies them into username and password and starts a LoginTask, whose compute fetches a token and
 * whose onResult writes the account, sets the activity result and finishes. loginTask is the
 * shared handle: each path that ends or cancels the task sets it back to null, and handleLogin
 * starts nothing while it is set.
 */
package com.lordevex.mobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;
import com.evdelia.library.util.InputUtils;
import com.evdelia.library.util.TokenProvider;
import com.lordevex.mobile.R;

import logging.core.Logger;
import retrofit.RetrofitError;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;
import com.r0adkll.postoffice.ui.Mail;

/**
 * Activity which displays login screen to the user.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements DialogInterface.OnCancelListener{

    AccountManager accountManager;
    /**
     * Progress dialog fragment of the running login. It is set in LoginTask.onPreExecute, or
     * re-adopted in onCreate after recreation, and cleared by dismissProgress.
     */
    Mail progressDialog;
    /** Keep track of the login task so can cancel it if requested */
    LoginTask loginTask = null;
    String username;
    String password;
    String authTokenType;

    /**
     * When true, onResult writes the typed password to the account named by username instead of
     * creating or updating an account from the task's result intent.
     */
    Boolean confirmCredentials = false;
    /**
     * True when the intent carried no username extra, which makes a successful login call
     * addAccountExplicitly instead of setPassword.
     */
    private boolean isAddingNewAccount = false;

    private EditText passwordEdit;

    private EditText emailEdit;

    private Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        authTokenType = intent.getStringExtra("authtokenType");
        // Without an authtokenType extra, the token is stored under the same string that the
        // confirm branch and ProcessActivateActivity use as the account type.
        if (authTokenType == null) authTokenType = "com.lordevex.mobile";
        confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);

        isAddingNewAccount = (username == null);

        setContentView(R.layout.activity_login);

        accountManager = AccountManager.get(this);

        emailEdit = (EditText) findViewById(R.id.email_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        loginButton = (Button) findViewById(R.id.login_button);
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter is acted on at its key-down event and consumed only while the login button
                // is enabled. Every other key, the key-up event, and Enter on a disabled button
                // return false so the field handles them as usual; for example, Enter with an
                // empty email field does nothing here.
                if ((keyEvent != null && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (loginButton.isEnabled()) {
                        handleLogin(loginButton);
                        return true;
                    }
                }
                return false;
            }
        });
        TextView forgotPassword = (TextView) findViewById(R.id.tv_forgot_password);

        emailEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(ii);
            }
        });

        TextView createAccount = (TextView) findViewById(R.id.tv_create_account);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(getApplicationContext(), CreateNewUserNameActivity.class);
                startActivity(ii);
            }
        });

        TextView btnSupport = (TextView) findViewById(R.id.tv_support);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/faqs/?utm_source=app_android&utm_medium=app&utm_campaign=inapp_support_link"));
                startActivity(browserIntent);
            }
        });


        // After recreation, a fragment under the tag used in onPreExecute means a login was
        // showing progress: the dialog is re-adopted as progressDialog and a new LoginTask starts
        // with whatever the fields hold at this point.
        if (savedInstanceState != null) {
            Fragment dialog = getSupportFragmentManager().findFragmentByTag("LeakSmartApp");
            if (dialog != null) {
                progressDialog = (Mail) dialog;
                username = emailEdit.getText().toString();
                password = passwordEdit.getText().toString();
                loginTask = new LoginTask(this);
                TaskExecutor.runTask(loginTask);
            }
        }
        InputUtils.setupUI(findViewById(android.R.id.content), this);
    }

    private static boolean hasText(EditText editText) {
        return (editText.length() > 0);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // There is no email format check on this screen, so an email of "x" with any non-empty
            // password enables the button.
            boolean enabled = hasText(emailEdit) && hasText(passwordEdit);
            loginButton.setEnabled(enabled);
        }
    };

    /**
     * Nulling the field turns repeated calls into no-ops, so onResult, onError and
     * cancelAuthentication can each call it.
     */
    protected final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Requests cancellation of a running login before leaving, and clears the handle so no
        // other path acts on the old task.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The same cancellation as on back press, for when the activity is destroyed in other
        // ways.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    public void handleLogin(View view) {
        handleLogin();
    }

    public void handleLogin() {
        // The null check allows one login at a time: taps or Enter presses while a task is set are
        // ignored, and the fields are read once per attempt.
        if (loginTask == null) {
            username = emailEdit.getText().toString();
            password = passwordEdit.getText().toString();
            loginTask = new LoginTask(this);
            TaskExecutor.runTask(loginTask);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    public final class LoginTask extends SafeAsyncTask<Void, Void, Intent> {

        final String accountType;

        public LoginTask(Context context) {
            super(context);
            // Read from the launching intent's accountType extra when the task is built; compute
            // copies it into the result intent.
            this.accountType = getIntent().getStringExtra("accountType");
        }

        @Override
        protected void onPreExecute() {
            Delivery delivery = PostOffice.newMail(LoginActivity.this)
                    .setStyle(new ProgressStyle.Builder(LoginActivity.this)
                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                            .setProgressMessage(R.string.login_activity_authenticating)
                            .build())
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .build();

            // cancelling the dialog is reported to onCancel
            delivery.setOnCancelListener(LoginActivity.this);
            // The tag lets onCreate find this dialog again after recreation; getMail keeps the
            // shown fragment so dismissProgress can remove it.
            delivery.show(getSupportFragmentManager(), "LeakSmartApp");
            progressDialog = delivery.getMail();
        }

        @Override
        public Intent compute(Void... params) throws Exception {
            // Runs off the UI thread. Any exception from TokenProvider goes to onError. The
            // password travels in the result intent so onResult can store it on the account.
            String token = TokenProvider.fetchToken(username, password);
            final Intent res = new Intent();
            res.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
            res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            res.putExtra(AccountManager.KEY_AUTHTOKEN, token);
            res.putExtra("password", password);
            return res;
        }


        @Override
        public void onResult(Intent intent) {
            dismissProgress();
            loginTask = null;
            // loginTask is cleared before this check, so a cancelled task still frees the handle.
            // A cancelled result changes neither the accounts nor the activity result.
            if (isCancelled()) {
                return;
            }
            loginTask = null;
            if (!confirmCredentials) {
                String authAccount = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String authPasswd = intent.getStringExtra("password");
                final Account existingAccount = new Account(authAccount, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                // The account is created when the screen was opened without a username. Otherwise
                // the password of an existing account with this name and type is replaced.
                if (isAddingNewAccount) {
                    accountManager.addAccountExplicitly(existingAccount, authPasswd, null);
                } else {
                    accountManager.setPassword(existingAccount, authPasswd);
                }
                String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                accountManager.setAuthToken(existingAccount, authTokenType, authToken);
                // resultBundle is inherited from the superclass; the same extras (account name,
                // type, token and password) go back to the caller through setResult.
                resultBundle = intent.getExtras();
                setResult(RESULT_OK, intent);
                // Finish activity
                finish();
            } else {
                // Confirm mode writes this attempt's password to the account named by the username
                // extra under the fixed account type; the fetched token is not stored, and the
                // caller receives KEY_BOOLEAN_RESULT true.
                final Account existingAccount = new Account(username, "com.lordevex.mobile");
                accountManager.setPassword(existingAccount, password);
                Intent res = new Intent();
                res.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
                resultBundle = res.getExtras();
                setResult(RESULT_OK, res);
                // Finish activity
                finish();
            }
        }

        @Override
        public void onError(final Exception e) {
            dismissProgress();
            loginTask = null;
            Delivery.Builder builder = PostOffice.newMail(LoginActivity.this)
                    .setTitle(R.string.dialog_login_fail_title)
                    .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false);
            // Kind NETWORK gives the network message, kind HTTP gives the bad-credentials message,
            // and any other kind or exception gives the unknown-error message. OK only dismisses,
            // and since loginTask is already null the user can try again.
            if (e instanceof RetrofitError) {
                RetrofitError ex = (RetrofitError) e;
                switch (ex.getKind()) {
                    case NETWORK:
                        builder.setMessage(R.string.network_error);
                        break;
                    case HTTP:
                        builder.setMessage(R.string.login_activity_bad_credentials);
                        break;
                    default:
                        builder.setMessage(R.string.unknown_error);
                }
            } else {
                builder.setMessage(R.string.unknown_error);
            }

            builder.show(getSupportFragmentManager());
        }

        /**
         * Hook for a cancelled task; all cleanup goes through cancelAuthentication.
         */
        @Override
        protected void onCancelled() {
            cancelAuthentication();
        }
    }

    /**
     * Logs the cancellation, removes the progress dialog and clears the handle so a new login can
     * start.
     */
    public final void cancelAuthentication() {
        Logger.log("onAuthenticationCancel()");
        dismissProgress();
        loginTask = null;
    }

}
