/*
 * Stand-in for the thermostat vendor's Android SDK (com.nestlabs.sdk), which no registry here
 * serves: only what the app calls. The SDK's data lives on a realtime database reached through
 * the app's in-tree com.firebase client; its root URL follows the app's server setting
 * (app.server) when that is set.
 */
package com.nestlabs.sdk;

import android.content.Context;

import com.firebase.client.Firebase;

public final class NestAPI {

    /** The vendor's realtime host; the server setting replaces it on this machine. */
    static final String ROOT_URL = "https://developer-api.nest.com";

    public interface AuthListener {
        /** The access token no longer signs in. */
        void onAuthRevoked();
    }

    private static NestAPI instance;

    public Firebase firebaseRoot;
    public Firebase.AuthStateListener authStateListener;
    public AuthListener authListener;
    public final ValueSetter setter;

    private final String rootUrl;

    private NestAPI(Context context, String rootUrl) {
        Firebase.initAndroid(context);
        this.rootUrl = rootUrl;
        firebaseRoot = new Firebase(rootUrl);
        setter = new ValueSetter(firebaseRoot);
    }

    /** Sets the SDK up once, and again when the server setting points elsewhere. */
    public static synchronized void setAndroidContext(Context context) {
        String server = System.getProperty("app.server");
        String rootUrl = server != null && !server.isEmpty() ? server : ROOT_URL;
        if (instance == null || !instance.rootUrl.equals(rootUrl)) {
            instance = new NestAPI(context, rootUrl);
        }
    }

    public static synchronized NestAPI getInstance() {
        return instance;
    }

    /** Writes values under the root it holds. */
    public static final class ValueSetter {
        public final Firebase root;

        ValueSetter(Firebase root) {
            this.root = root;
        }
    }
}
