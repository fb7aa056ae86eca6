/*
 * Supplies the Android pieces the client core asks for through RuntimePlatform, each built fresh
 * per call. Logging goes to Logcat, callbacks are posted to the main looper, and strings persist
 * in one private shared-preferences file.
 */
package com.firebase.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.firebase.client.Logger;
import com.firebase.client.StringStore;
import com.firebase.client.TaskExecutor;
import com.firebase.client.core.CoreContext;
import com.firebase.client.core.RuntimePlatform;

import java.util.List;

/**
 * The platform on Android: Logcat, listener callbacks on the main thread, the store in shared
 * preferences. Firebase.initAndroid loads it by name.
 */
public class AndroidPlatform implements RuntimePlatform {

    private final Context context;

    public AndroidPlatform(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // context passed in, which may be a short-lived activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Logger createLogger(final Logger.LogLevel logLevel, List<String> sdkTags) {
        return new Logger() {
            @Override
            public LogLevel getLevel() {
                return logLevel;
            }

            @Override
            public void log(LogLevel level, String tag, String message, long msTimestamp) {
                // ERROR, WARN and INFO map to the Logcat priorities of the same name; every other
                // level is written as DEBUG.
                Log.println(level == LogLevel.ERROR ? Log.ERROR : level == LogLevel.WARN ? Log.WARN
                        : level == LogLevel.INFO ? Log.INFO : Log.DEBUG, tag, message);
            }
        };
    }

    @Override
    public String getPlatformName() {
        return "android";
    }

    @Override
    public TaskExecutor createEventTarget() {
        // Each call makes a new Handler on the main looper, so the runnables posted through it run
        // on the main thread in the order they were posted.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new TaskExecutor() {
            @Override
            public void execute(Runnable r) {
                handler.post(r);
            }

            // There is nothing to flush, because posted work is already queued on the main thread.
            @Override
            public void flush() {
            }
        };
    }

    @Override
    public StringStore createStringStore(CoreContext coreContext) {
        final SharedPreferences preferences = context.getSharedPreferences("com.firebase.client", Context.MODE_PRIVATE);
        return new StringStore() {
            @Override
            public boolean putString(String namespace, String key, String value) {
                // Keys take the form namespace/key within a single preferences file; commit writes
                // synchronously and reports whether the write succeeded, and getString gives null
                // when nothing is stored.
                return preferences.edit().putString(namespace + "/" + key, value).commit();
            }

            @Override
            public String getString(String namespace, String key) {
                return preferences.getString(namespace + "/" + key, null);
            }

            @Override
            public boolean contains(String namespace, String key) {
                return preferences.contains(namespace + "/" + key);
            }
        };
    }
}
