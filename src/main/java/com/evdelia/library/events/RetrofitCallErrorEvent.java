/*
 * Wraps a Retrofit error in its own event type for bus subscribers.
 */
package com.evdelia.library.events;

import retrofit.RetrofitError;

public final class RetrofitCallErrorEvent {

    public RetrofitError error;

    public RetrofitCallErrorEvent(RetrofitError error) {
        this.error = error;
    }
}
