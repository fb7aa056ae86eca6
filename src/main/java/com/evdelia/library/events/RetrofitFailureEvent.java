/*
 * Wraps a Retrofit error in a separate event type for bus subscribers.
 */
package com.evdelia.library.events;

import retrofit.RetrofitError;

public final class RetrofitFailureEvent {

    public RetrofitError error;

    public RetrofitFailureEvent(RetrofitError error) {
        this.error = error;
    }
}
