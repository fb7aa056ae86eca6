/*
 * Adds headers to each outgoing request: always a JSON content type, and the session token as an
 * Authorization header when the session holds one.
 */
package com.evdelia.library.api;

import com.evdelia.library.AppSession;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {
	@Override
	public void intercept(RequestFacade request) {
		String token = AppSession.getInstance().token;
		if (token != null) {
			request.addHeader("Authorization","Token " + token);
		}
		request.addHeader("Content-type", "application/json; charset=UTF-8");
	}
}
