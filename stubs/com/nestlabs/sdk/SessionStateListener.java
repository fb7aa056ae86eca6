/*
 * Stand-in for the thermostat SDK's auth state listener (com.nestlabs.sdk): signing out of the
 * realtime database means the access token was revoked.
 */
package com.nestlabs.sdk;

import com.firebase.client.Firebase;

public final class SessionStateListener implements Firebase.AuthStateListener {

    private final NestAPI.AuthListener authListener;
    private boolean signedIn = false;

    public SessionStateListener(NestAPI.AuthListener authListener) {
        this.authListener = authListener;
    }

    @Override
    public void onAuthStateChanged(String token) {
        if (token == null && signedIn && authListener != null) {
            authListener.onAuthRevoked();
        }
        signedIn = token != null;
    }
}
