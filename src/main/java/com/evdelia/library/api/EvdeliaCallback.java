/*
 * Callback base whose failure does nothing, so subclasses need only implement success.
 */
package com.evdelia.library.api;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class EvdeliaCallback<T> implements Callback<T> {

	@Override
	public void failure(RetrofitError error) {
	}

}
