/*
 * Adds an Authorization header with the Token scheme and the given token to each intercepted
 * request.
 */
package com.evdelia.library.util;

import retrofit.RequestInterceptor;

public final class TokenInterceptor implements RequestInterceptor {

    final String token;

    public TokenInterceptor(String token) {
        this.token = token;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", "Token " + token);
    }
}
