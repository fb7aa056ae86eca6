/*
 * Builds a server's pieces in dependency order, then routes sign-in results and write answers back
 * to their callers. Those answers arrive from the connection through the scheduler. Auth results
 * update the stored token and tell every auth-state listener, while write answers are passed on to
 * the event target. The token and the listener list are plain fields shared between those
 * callbacks and the public methods.
 */
package com.firebase.client.core;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Persistable;
import com.firebase.client.runtime.ComponentLogger;
import com.firebase.client.utilities.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One realtime server as the client sees it: the local data and its views (syncTree), the link
 * (connection) and the signed-in state. Its work runs on the context's scheduler.
 */
public final class Repo implements Persistable {

    private final String url;
    private final CoreContext context;
    public final ComponentLogger operationLogger;
    public final ComponentLogger dataLogger;
    public final ListenProvider connection;
    public final SyncTree syncTree;
    private final List<Firebase.AuthStateListener> authStateListeners = new ArrayList<Firebase.AuthStateListener>();
    /**
     * null when signed out or after a failed sign-in; this is what new and existing auth-state
     * listeners are told.
     */
    private String authToken;

    Repo(String url, CoreContext context) {
        this.url = url;
        this.context = context;
        // Runs first so that the loggers, scheduler and connection below come from an initialized
        // context.
        context.initialize();
        this.operationLogger = context.getLogger("RepoOperation");
        this.dataLogger = context.getLogger("DataOperation");
        this.connection = new ListenProvider(context, url);
        // The connection is built before the sync tree because the tree is given it.
        this.syncTree = new SyncTree(connection, new SnapshotHolder(), context);
    }

    public final void scheduleNow(Runnable r) {
        // Posts r to the context's scheduler rather than running it in place.
        context.getScheduler().post(r);
    }

    /** The values the server fills in for placeholders, as far as the client knows them. */
    public final Map<String, Object> serverValues() {
        // Each call hands ServerValues a new empty map to fill.
        return ServerValues.withTimestamp(new HashMap<String, Object>());
    }

    /** The location whose views a write at path affects: the path itself. */
    public final Path resolveAffectedPath(Path path) {
        return path;
    }

    public final void markChanged(Path path) {
        // The message is built only when debug logging is on.
        if (dataLogger.isDebugEnabled()) {
            dataLogger.debug("changed: " + path, null);
        }
    }

    public final void authWithCustomToken(final String token, final Firebase.AuthResultHandler handler) {
        connection.auth(token, new ListenProvider.RequestResultListener() {
            @Override
            public void onRequestResult(String status, String data) {
                if ("ok".equals(status)) {
                    // A success stores the token and a failure clears it, so a failed attempt also
                    // drops any earlier sign-in.
                    authToken = token;
                    handler.onAuthenticated();
                } else {
                    authToken = null;
                    handler.onAuthenticationError(FirebaseError.fromStatus(status, data));
                }
                // Listeners hear after the handler, on success or failure, and get the current
                // token, which is null after a failure; the loop runs over a copy so a listener
                // may remove itself.
                for (Firebase.AuthStateListener listener : new ArrayList<Firebase.AuthStateListener>(authStateListeners)) {
                    listener.onAuthStateChanged(authToken);
                }
            }
        });
    }

    public final void addAuthStateListener(Firebase.AuthStateListener listener) {
        authStateListeners.add(listener);
        // A new listener is told the current state at once, even when it is null; a listener added
        // twice hears twice.
        listener.onAuthStateChanged(authToken);
    }

    public final void removeAuthStateListener(Firebase.AuthStateListener listener) {
        // Removes only one occurrence.
        authStateListeners.remove(listener);
    }

    @Override
    public final String toString() {
        return url;
    }

    /**
     * The server's answer to a write goes to the write's listener: a failure always, a success
     * when the listener is also a CompletionListener.
     */
    public static final class WriteCompletion implements ListenProvider.RequestResultListener {
        private final Repo repo;
        private final List<Event> events;
        private final Path path;
        private final Firebase.FailureListener failureListener;

        public WriteCompletion(Repo repo, List<Event> events, Path path, Firebase.FailureListener failureListener) {
            this.repo = repo;
            this.events = events;
            this.path = path;
            this.failureListener = failureListener;
        }

        @Override
        public void onRequestResult(String status, String data) {
            if (repo.operationLogger.isDebugEnabled()) {
                // The events list serves only this count.
                repo.operationLogger.debug("set " + path + " answered " + status + " with " + events.size() + " event(s)", null);
            }
            // Callbacks run on the event target, not on the scheduler that delivered this answer;
            // a failure with no listener, or a success whose listener is only a FailureListener,
            // produces no callback.
            if ("ok".equals(status) && failureListener instanceof Firebase.CompletionListener) {
                repo.context.getEventTarget().execute(new Runnable() {
                    @Override
                    public void run() {
                        ((Firebase.CompletionListener) failureListener).onSuccess();
                    }
                });
            } else if (!"ok".equals(status) && failureListener != null) {
                // The error is built before posting, so the runnable only carries the finished
                // value.
                final FirebaseError error = FirebaseError.fromStatus(status, data);
                repo.context.getEventTarget().execute(new Runnable() {
                    @Override
                    public void run() {
                        failureListener.onFailure(error);
                    }
                });
            }
        }
    }
}
