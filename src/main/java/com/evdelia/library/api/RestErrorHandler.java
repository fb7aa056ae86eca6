/*
 * Turns Retrofit failures into bus events so listeners can react to errors in one place.
 * Conversion and unexpected failures post RetrofitFailureEvent, HTTP status errors post
 * RetrofitCallErrorEvent, and network errors post RetrofitErrorEvent. The instance method does
 * this as the adapter's error handler on the bus it was given, and the static handleErrors does
 * the same on the application bus. isUnAuthorized reads the status and the error body to decide
 * whether a failure means bad login.
 */
package com.evdelia.library.api;

import com.evdelia.library.events.RetrofitCallErrorEvent;
import com.evdelia.library.events.RetrofitErrorEvent;
import com.evdelia.library.events.RetrofitFailureEvent;
import com.squareup.otto.Bus;
import com.lordevex.mobile.LeakSmartApp;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Restful error handler
 */
public class RestErrorHandler implements ErrorHandler {
	public static final int HTTP_BAD_REQUEST = 400;

	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;

    /**
     * 101: Invalid login parameters
     */
	public static final int INVALID_LOGIN_PARAMETERS = 101;

	private Bus bus ;

	public RestErrorHandler(Bus bus) {
		this.bus = bus;
	}

	public static void handleErrors(RetrofitError cause) {
		Bus bus = LeakSmartApp.bus();
		if (cause != null) {
			switch (cause.getKind()) {
				case CONVERSION:
					bus.post(new RetrofitFailureEvent(cause));
					break;
				case HTTP:
					bus.post(new RetrofitCallErrorEvent(cause));
					break;
				case NETWORK:
					bus.post(new RetrofitErrorEvent(cause));
					break;
				case UNEXPECTED:
					bus.post(new RetrofitFailureEvent(cause));
			}
		}
	}

	/**
	 * Counts as unauthorized on any 403, or on a 404 whose body parses as an ApiError with code
	 * 101; for example, a 404 with code 7 gives false.
	 */
	public static boolean isUnAuthorized(RetrofitError cause) {
		boolean result = false;
		if (cause.getResponse().getStatus() == HTTP_NOT_FOUND) {
			ApiError apiError = (ApiError) cause.getBodyAs(ApiError.class);
			result = apiError != null && apiError.getCode() == INVALID_LOGIN_PARAMETERS;
		} else if (cause.getResponse().getStatus() == HTTP_FORBIDDEN) {
			result = true;
		}
		return result;
	}

	@Override
	public Throwable handleError(RetrofitError cause) {
		if (cause != null) {
			switch (cause.getKind()) {
				case CONVERSION:
					bus.post(new RetrofitFailureEvent(cause));
					break;
				case HTTP:
					bus.post(new RetrofitCallErrorEvent(cause));
					break;
				case NETWORK:
					bus.post(new RetrofitErrorEvent(cause));
					break;
				case UNEXPECTED:
					bus.post(new RetrofitFailureEvent(cause));
			}
		}
		// Returning the same RetrofitError keeps it as the error that blocking calls throw and
		// callbacks receive.
		return cause;
	}
}
