/*
 * Wraps a Retrofit error as a distinct event type for subscribers.
 */
package com.evdelia.library.events;

import retrofit.RetrofitError;

public final class RetrofitErrorEvent {

    public RetrofitError error;

    public RetrofitErrorEvent(RetrofitError error) {
        this.error = error;
    }
}
