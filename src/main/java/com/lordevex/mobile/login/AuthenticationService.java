/*
 * Gives the account system the binder of one LoginAuthenticator, created on the first bind whose
 * action is android.accounts.AccountAuthenticator; any other or null intent gets a null binder.
 */
package com.lordevex.mobile.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticationService extends Service {
    private LoginAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if(intent != null && "android.accounts.AccountAuthenticator".equals(intent.getAction())) {
            if(authenticator == null) {
                authenticator = new LoginAuthenticator(this);
            }
            ret = authenticator.getIBinder();
        }
        return ret;
    }
}
