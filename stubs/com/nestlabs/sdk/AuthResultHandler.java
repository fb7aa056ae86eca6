/*
 * Stand-in for the thermostat SDK's sign-in result handler (com.nestlabs.sdk): once signed in it
 * watches the auth state; a refused token counts as revoked.
 */
package com.nestlabs.sdk;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

public final class AuthResultHandler implements Firebase.AuthResultHandler {

    private final Firebase root;
    private final NestAPI.AuthListener authListener;
    private final Firebase.AuthStateListener authStateListener;

    public AuthResultHandler(Firebase root, NestAPI.AuthListener authListener, Firebase.AuthStateListener authStateListener) {
        this.root = root;
        this.authListener = authListener;
        this.authStateListener = authStateListener;
    }

    @Override
    public void onAuthenticated() {
        root.addAuthStateListener(authStateListener);
    }

    @Override
    public void onAuthenticationError(FirebaseError error) {
        if (authListener != null) {
            authListener.onAuthRevoked();
        }
    }
}
