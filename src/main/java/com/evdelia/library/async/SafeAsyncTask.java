/*
 * Wraps AsyncTask so that compute runs on a worker thread and any exception it throws is caught
 * and carried back to the main thread instead of escaping. The Pair holds either the exception or
 * the result. onPostExecute then calls onError when the exception is set and onResult otherwise;
 * both do nothing unless overridden.
 */
package com.evdelia.library.async;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import timber.log.Timber;

public abstract class SafeAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Pair<Exception, Result>> {

	public final Context context;

	public SafeAsyncTask(Context context) {
		// Keeps only the application context, so a task that outlives an Activity does not hold on
		// to it.
		this.context = context.getApplicationContext();
	}

	private Pair<Exception, Result> runInBackground(Params... params) {
		Exception e = null;
		Result result = null;
		try {
			long start = System.currentTimeMillis();
			result = compute(params);
			Timber.d("Executed " + this.getClass().getSimpleName() + " in "
					+ (System.currentTimeMillis() - start) + " ms.");

		} catch (Exception e_) {
			e = e_;
			Timber.d("error occur", e);
		}
		// A null exception with a null result still counts as success and reaches onResult.
		return new Pair<Exception, Result>(e, result);
	}

	@Override
	protected Pair<Exception, Result> doInBackground(Params... params) {
		return runInBackground(params);
	}

	public abstract Result compute(Params... params) throws Exception;

	public void onResult(Result result) {

	}

	public void onError(Exception e) {

	}

	@Override
	protected void onPostExecute(Pair<Exception, Result> param) {
		try {
			if (param.first != null) {
				onError(param.first);
			} else {
				onResult(param.second);
			}
		} catch (Throwable e) {
			// Exceptions from onError or onResult go to Timber.d and are not rethrown.
			Timber.d("error occur", e);
		}
	}

}
