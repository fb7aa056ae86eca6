/*
 * Exchanges an email and password for an API token: it builds a one-off REST adapter that sends
 * the credentials as HTTP Basic authentication, then asks the service for a token and returns it.
 */
package com.evdelia.library.util;

import android.util.Base64;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.RestErrorHandler;
import com.evdelia.library.api.ServiceGenerator;
import com.squareup.okhttp.OkHttpClient;
import com.lordevex.mobile.LeakSmartApp;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public final class TokenProvider {

    public static String fetchToken(String email, String password) throws Exception {
        // The header value is the base64 of email, a colon and password; NO_WRAP keeps line breaks
        // out of it, since a header value must stay on one line.
        final String encodedCredentials = Base64.encodeToString(
                (email + ':' + password).getBytes(), Base64.NO_WRAP);
        // With logging off, the credentials header never reaches the log.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new RestErrorHandler(LeakSmartApp.bus()))
                .setClient(new ServiceGenerator.EvdeliaOkClient(new OkHttpClient()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Basic " + encodedCredentials);
                    }
                })
                .setEndpoint("https://iot-portal.example:443")
                .build();
        return restAdapter.create(EvdeliaService.class).getToken();
    }
}
