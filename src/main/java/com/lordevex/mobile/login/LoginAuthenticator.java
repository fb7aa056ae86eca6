/*
 * Answers the Android account framework for the app's single account type. addAccount, and
 * getAuthToken when it cannot produce a token, return an Intent that opens LoginActivity. The
 * Intent carries the authenticator response so the login screen can deliver its result.
 * getAuthToken first uses a token cached in AccountManager, then tries to fetch one with the
 * stored password through TokenProvider, and falls back to the login screen only when both give
 * nothing. confirmCredentials, editProperties and updateCredentials return null, and hasFeatures
 * always reports false.
 */
package com.lordevex.mobile.login;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdelia.library.util.TokenProvider;

import timber.log.Timber;

/**
 * Authenticator for the "com.lordevex.mobile" account type. The auth token type uses the same
 * string.
 */
final class LoginAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public LoginAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // The framework starts this Intent from the KEY_INTENT entry. FLAG_ACTIVITY_NO_HISTORY
        // keeps LoginActivity out of the back stack once the user leaves it.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("isAddingNewAccount", true);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Bundle result;

        // A token type other than the app's own gets a bundle with KEY_ERROR_MESSAGE instead of a
        // token. The logged text includes the requested type, but the returned message does not.
        if (!"com.lordevex.mobile".equals(authTokenType)) {
            final String err = "invalid authTokenType" + authTokenType;
            Timber.d(err);
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        final AccountManager accountManager = AccountManager.get(context);

        // peekAuthToken only reads the token cached in AccountManager and does not call back into
        // this authenticator.
        String authToken = accountManager.peekAuthToken(account, authTokenType);

        // With no cached token, the stored password is used to fetch one. A null password, or any
        // exception from TokenProvider, leaves authToken empty, which leads to the login Intent
        // below.
        if (TextUtils.isEmpty(authToken)) {
            final String password = accountManager.getPassword(account);
            if (password != null) {
                try {
                    authToken = TokenProvider.fetchToken(account.name, password);
                } catch (Exception e) {
                    Timber.d("Failed refreshing token.", e);
                }
            }
        }

        if (!TextUtils.isEmpty(authToken)) {

            // Account name, account type and token together form the completed-result bundle that
            // AccountManager hands back to the caller.
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.lordevex.mobile");
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);

        } else {
            // Same Intent shape as addAccount, with the account name passed under username so
            // LoginActivity receives which account needs signing in again.
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lordevex.mobile");
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
            intent.putExtra("username", account.name);
            intent.putExtra("authtokenType", authTokenType);

            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        String result;

        // The token type string serves as its own label; any other type gets null.
        result = authTokenType.equals("com.lordevex.mobile") ? authTokenType : null;

        return result;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
        // No features are supported, so the answer is false whatever feature names are asked for.
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        return null;
    }
}
