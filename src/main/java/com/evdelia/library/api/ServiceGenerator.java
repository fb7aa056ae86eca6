/*
 * Builds Retrofit REST clients that share one setup: a Gson converter that honours the @Expose
 * flags for each direction, an OkHttp client with fixed timeouts, an error handler given the
 * application's bus, and either the caller's request interceptor or an ApiRequestInterceptor. The
 * getService overloads all funnel into the four-argument one, and getRestService and getRpcService
 * each pick a fixed endpoint. When a request runs, EvdeliaOkClient adds a JSON content-type header
 * if there is no body. It then passes the URL through onServer, so the app.server system property,
 * when set, redirects each request's scheme, host and port while keeping its path and query.
 */
package com.evdelia.library.api;

import com.evdelia.library.EvdeliaTypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.lordevex.mobile.LeakSmartApp;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class ServiceGenerator {

    /**
     * Each call builds a new RestAdapter, converter and OkHttpClient with logging off, so no
     * adapter state is shared between calls.
     */
    public static <S> S getService(final Class<S> serviceClass, final String endPoint, final RequestInterceptor requestInterceptor, final Executor executor) {
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(makeConverter())
                .setClient(new EvdeliaOkClient(new OkHttpClient()))
                .setErrorHandler(new RestErrorHandler(LeakSmartApp.bus()))
                .setEndpoint(endPoint);

        // A null interceptor falls back to ApiRequestInterceptor, so every service has one. A
        // caller's interceptor replaces it rather than being added to it.
        if (requestInterceptor != null) {
            builder.setRequestInterceptor(requestInterceptor);
        } else {
            builder.setRequestInterceptor(new ApiRequestInterceptor());
        }

        // The same executor runs both the HTTP calls and the callbacks. When it is null, Retrofit
        // keeps its default executors.
        if (executor != null) {
            builder.setExecutors(executor, executor);
        }

        // serviceClass must be an interface, and create returns a proxy that implements it.
        return builder.build().create(serviceClass);
    }

    public static <S> S getService(final Class<S> serviceClass, final String endPoint) {
        return getService(serviceClass, endPoint, null, null);
    }

    public static <S> S getService(final Class<S> serviceClass, final String endPoint, final RequestInterceptor requestInterceptor) {
        return getService(serviceClass, endPoint, requestInterceptor, null);
    }

    /**
     * Both services use the EvdeliaService interface and differ only in endpoint, and onServer can
     * still redirect either one when a request runs.
     */
    public static EvdeliaService getRestService() {
        return ServiceGenerator.getService(EvdeliaService.class, "https://api.example:443");
    }

    public static EvdeliaService getRpcService() {
        return ServiceGenerator.getService(EvdeliaService.class, "https://m2.evdelia.com:443");
    }

    public static Converter makeConverter() {
        return new GsonConverter(getGson());
    }

    public static Gson getGson() {
        return new GsonBuilder()
                // Skips fields whose annotation disables serialization
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public final boolean shouldSkipField(FieldAttributes field) {
                        Expose expose = field.getAnnotation(Expose.class);
                        // A field is skipped only when the annotation is present and its
                        // serialize() is false. Fields without the annotation are always kept.
                        return expose != null && !expose.serialize();
                    }

                    @Override
                    public final boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                // Skips fields whose annotation disables deserialization
                .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public final boolean shouldSkipField(FieldAttributes field) {
                        Expose expose = field.getAnnotation(Expose.class);
                        // This mirrors the serialization check, but reads deserialize().
                        return expose != null && !expose.deserialize();
                    }

                    @Override
                    public final boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .registerTypeAdapterFactory(new EvdeliaTypeAdapterFactory())
                .create();
    }

    /**
     * The URL as the server setting (EvdeliaOkClient.SERVER_PROPERTY) has it: with the setting's
     * scheme, host and port when it is set, unchanged otherwise.
     */
    public static String onServer(String url) {
        // The property is read on every call, so setting or clearing it at run time affects the
        // next request.
        String server = System.getProperty(EvdeliaOkClient.SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }

    public static class EvdeliaOkClient extends OkClient {

        /**
         * The setting that sends every request of this client to one server, such as a stand-in
         * on this machine: a base URL like http://127.0.0.1:8080 that replaces each request's
         * scheme, host and port. Unset, the hosts in the code stand.
         */
        public static final String SERVER_PROPERTY = "app.server";

        /**
         * The timeouts are set on the given OkHttpClient itself, so the caller's instance is
         * changed: 7 s to connect and 5 s each to read and write.
         */
        public EvdeliaOkClient(OkHttpClient client) {
            super(client);
            client.setConnectTimeout(7, TimeUnit.SECONDS);
            client.setReadTimeout(5, TimeUnit.SECONDS);
            client.setWriteTimeout(5, TimeUnit.SECONDS);
        }

        @Override
        public Response execute(Request request) throws IOException {
            // Request is rebuilt rather than changed in place. The copy keeps the original headers
            // and adds the JSON content-type.
            if (request.getBody() == null) {
                List<Header> headers = new ArrayList<>();
                headers.addAll(request.getHeaders());
                headers.add(new Header("Content-type", "application/json; charset=UTF-8"));
                request = new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
            }
            String url = onServer(request.getUrl());
            // A new Request is built only when onServer changed the URL. Otherwise the request
            // passes through as it is.
            if (!url.equals(request.getUrl())) {
                request = new Request(request.getMethod(), url, request.getHeaders(), request.getBody());
            }
            return super.execute(request);
        }

    }

}
