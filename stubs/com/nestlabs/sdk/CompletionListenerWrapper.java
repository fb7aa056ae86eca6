/*
 * Stand-in for the thermostat SDK's wrapper (com.nestlabs.sdk) that hands a realtime write's
 * outcome to an SDK Callback.
 */
package com.nestlabs.sdk;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

public final class CompletionListenerWrapper implements Firebase.FailureListener, Firebase.CompletionListener {

    private final Callback callback;

    public CompletionListenerWrapper(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onError(FirebaseError error) {
        callback.onFailure();
    }

    @Override
    public void onFailure(FirebaseError error) {
        callback.onFailure();
    }
}
