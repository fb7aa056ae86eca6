package com.evdelia.library.api;

import com.evdelia.library.EvdeliaTypeAdapterFactory;
import com.google.gson.a.a_2;
import com.google.gson.b_2;
import com.google.gson.c_2;
import com.google.gson.f_2;
import com.google.gson.g;
import com.google.gson.v;
import com.google.gson.x;
import com.squareup.okhttp.OkHttpClient;
import com.lordevex.mobile.LeakSmartApp;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
     * Builds a new service proxy on every call, each with its own client and converter. A null
     * interceptor falls back to ApiRequestInterceptor, and a null executor keeps the builder's
     * default executors.
     */
    public static <S> S getService(final Class<S> serviceClass, final String endPoint, final RequestInterceptor requestInterceptor, final Executor executor) {
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(makeConverter())
                .setClient(new EvdeliaOkClient(new OkHttpClient()))
                .setErrorHandler(new RestErrorHandler(LeakSmartApp.bus()))
                .setEndpoint(endPoint);

        if (requestInterceptor != null) {
            builder.setRequestInterceptor(requestInterceptor);
        } else {
            builder.setRequestInterceptor(new ApiRequestInterceptor());
        }

        if (executor != null) {
            // The same executor runs both the HTTP work and the callbacks, so callbacks do not
            // come back on a separate thread.
            builder.setExecutors(executor, executor);
        }

        return builder.build().create(serviceClass);
    }

    public static <S> S getService(final Class<S> serviceClass, final String endPoint) {
        return getService(serviceClass, endPoint, null, null);
    }

    public static <S> S getService(final Class<S> serviceClass, final String endPoint, final RequestInterceptor requestInterceptor) {
        return getService(serviceClass, endPoint, requestInterceptor, null);
    }

    public static EvdeliaService getRestService() {
        return ServiceGenerator.getService(EvdeliaService.class, "https://api.example:443");
    }

    public static EvdeliaService getRpcService() {
        return ServiceGenerator.getService(EvdeliaService.class, "https://m2.evdelia.com:443");
    }

    public static Converter makeConverter() {
        return new GsonConverter(getGson());
    }

    public static f_2 getGson() {
        g gsonBuilder = new g();
        // Skips fields whose annotation disables serialization
        b_2 serializationStrategy = new b_2() {
            @Override
            public final boolean shouldSkipField(c_2 field) {
                a_2 expose = field.a(a_2.class);
                // A field is skipped only when the annotation is present and its a() is false.
                // Fields without the annotation are always kept.
                return expose != null && !expose.a();
            }

            @Override
            public final boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        gsonBuilder.a = gsonBuilder.a.a(serializationStrategy, true, false);
        // Skips fields whose annotation disables deserialization
        b_2 deserializationStrategy = new b_2() {
            @Override
            public final boolean shouldSkipField(c_2 field) {
                a_2 expose = field.a(a_2.class);
                // This mirrors the serialization check, but reads b() instead of a().
                return expose != null && !expose.b();
            }

            @Override
            public final boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        gsonBuilder.a = gsonBuilder.a.a(deserializationStrategy, false, true);
        EvdeliaTypeAdapterFactory typeAdapterFactory = new EvdeliaTypeAdapterFactory();
        gsonBuilder.e.add(typeAdapterFactory);

        // Registered factories in reverse order, followed by the hierarchy factories
        List<x> factories = new ArrayList<>();
        // Reversing puts the last-added factory first in the list. The hierarchy factories then go
        // after all of these, so reordering these lines changes which factory comes first.
        factories.addAll(gsonBuilder.e);
        Collections.reverse(factories);
        factories.addAll(gsonBuilder.f);

        // Date adapters, from a pattern or from date and time styles (2 means default)
        String datePattern = gsonBuilder.h;
        int dateStyle = gsonBuilder.i;
        int timeStyle = gsonBuilder.j;
        com.google.gson.a_2 dateAdapter;
        // A blank or whitespace-only pattern counts as no pattern. The style branch needs both
        // styles to differ from 2, so if either is 2, no date adapter is added.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateAdapter = new com.google.gson.a_2(datePattern);
            factories.add(v.a(com.google.gson.c.a_2.a(Date.class), dateAdapter));
            factories.add(v.a(com.google.gson.c.a_2.a(Timestamp.class), dateAdapter));
            factories.add(v.a(com.google.gson.c.a_2.a(java.sql.Date.class), dateAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            dateAdapter = new com.google.gson.a_2(dateStyle, timeStyle);
            factories.add(v.a(com.google.gson.c.a_2.a(Date.class), dateAdapter));
            factories.add(v.a(com.google.gson.c.a_2.a(Timestamp.class), dateAdapter));
            factories.add(v.a(com.google.gson.c.a_2.a(java.sql.Date.class), dateAdapter));
        }
        // The arguments are matched by position, so their order must follow the constructor's
        // parameter order.
        return new f_2(gsonBuilder.a, gsonBuilder.c, gsonBuilder.d, gsonBuilder.g, gsonBuilder.k, gsonBuilder.o,
                gsonBuilder.m, gsonBuilder.n, gsonBuilder.l, gsonBuilder.b, factories);
    }

    public static class EvdeliaOkClient extends OkClient {

        public EvdeliaOkClient(OkHttpClient client) {
            super(client);
            // These timeouts change the passed OkHttpClient itself, so any other holder of that
            // instance gets 7 s connect and 5 s read and write timeouts.
            client.setConnectTimeout(7, TimeUnit.SECONDS);
            client.setReadTimeout(5, TimeUnit.SECONDS);
            client.setWriteTimeout(5, TimeUnit.SECONDS);
        }

        @Override
        public Response execute(Request request) throws IOException {
            // Only requests without a body get the JSON Content-type header. Requests with a body
            // are passed on unchanged.
            if (request.getBody() == null) {
                // The headers are copied into a new list so the incoming request's header list is
                // left untouched.
                List<Header> headers = new ArrayList<>();
                headers.addAll(request.getHeaders());
                headers.add(new Header("Content-type", "application/json; charset=UTF-8"));
                request = new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
            }
            return super.execute(request);
        }

    }

}
