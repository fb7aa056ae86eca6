package com.lordevex.mobile.login;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.evdelia.library.app.HockeyActivity;

/**
 * Activity used by the authenticator. When it finishes, the result bundle is
 * passed to the AccountAuthenticatorResponse, or the request is reported as
 * canceled if no result was set.
 */
public class AccountAuthenticatorActivity extends HockeyActivity {
    /**
     * Taken from the launching intent; stays null when the activity was not started through the
     * account manager.
     */
    private AccountAuthenticatorResponse authenticatorResponse = null;
    /**
     * Set before finish() to return a result; if it is still null, the request is reported as
     * canceled.
     */
    Bundle resultBundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if(authenticatorResponse != null) {
            // Tells the account manager that this screen is now handling the request.
            authenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        //now we will send the result back
        if(authenticatorResponse != null) {
            if(resultBundle != null) {
                authenticatorResponse.onResult(resultBundle);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so a second finish() call cannot answer the same response twice.
            authenticatorResponse = null;
        }
        super.finish();

    }
}
