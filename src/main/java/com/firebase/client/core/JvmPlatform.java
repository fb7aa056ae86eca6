/*
 * Supplies the non-Android pieces through RuntimePlatform as a single enum instance; each call
 * builds a fresh logger, executor or store, and nothing outlives the process.
 */
package com.firebase.client.core;

import com.firebase.client.Logger;
import com.firebase.client.StringStore;
import com.firebase.client.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform off Android: log lines on standard error, callbacks on one thread of their own,
 * the store in memory.
 */
public enum JvmPlatform implements RuntimePlatform {
    INSTANCE;

    @Override
    public Logger createLogger(final Logger.LogLevel logLevel, List<String> sdkTags) {
        return new Logger() {
            @Override
            public LogLevel getLevel() {
                return logLevel;
            }

            @Override
            public void log(LogLevel level, String tag, String message, long msTimestamp) {
                // Writes the level, tag and message as one line to standard error, using the
                // level's toString; the timestamp is not printed.
                System.err.println(level + " " + tag + ": " + message);
            }
        };
    }

    @Override
    public String getPlatformName() {
        return "jvm";
    }

    @Override
    public TaskExecutor createEventTarget() {
        // Each call makes its own single-thread executor, so the tasks given to one target run one
        // at a time, in the order submitted.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        return new TaskExecutor() {
            @Override
            public void execute(Runnable r) {
                executor.execute(r);
            }

            @Override
            public void flush() {
            }
        };
    }

    @Override
    public StringStore createStringStore(CoreContext context) {
        return new StringStore() {
            // Values live in one HashMap per store, keyed namespace/key, and vanish with the
            // process; the methods are synchronized so that threads can share a store.
            private final Map<String, String> values = new HashMap<String, String>();

            @Override
            public synchronized boolean putString(String namespace, String key, String value) {
                values.put(namespace + "/" + key, value);
                // An in-memory put cannot fail, so it always reports true.
                return true;
            }

            @Override
            public synchronized String getString(String namespace, String key) {
                return values.get(namespace + "/" + key);
            }

            @Override
            public synchronized boolean contains(String namespace, String key) {
                return values.containsKey(namespace + "/" + key);
            }
        };
    }
}
