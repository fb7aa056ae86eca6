/*
 * Client-facing reference to one location in a repository, built either from a URL or from a repo
 * and a path, with child() deriving deeper references. A URL is parsed into repo info and a path,
 * and the repo is looked up through a shared config that is created lazily. setValue converts a
 * value to a node and queues the write on the repo, where the local sync tree is updated, events
 * are raised and the data is sent over the connection. toString rebuilds the URL recursively from
 * the path, and equality and hashing follow that string. Static setup covers replacing the config
 * before it is initialized and loading the Android platform once.
 */
package com.firebase.client;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.core.CoreContext;
import com.firebase.client.core.Path;
import com.firebase.client.core.RuntimePlatform;
import com.firebase.client.core.Repo;
import com.firebase.client.core.RepoManager;
import com.firebase.client.core.ServerValues;
import com.firebase.client.event.QueryParams;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.PathComparator;
import com.firebase.client.snapshot.PriorityNode;
import com.firebase.client.snapshot.PriorityUtilities;
import com.firebase.client.utilities.ParsedUrl;
import com.firebase.client.utilities.Utilities;
import com.firebase.client.utilities.Validation;
import com.firebase.client.event.Change;
import com.firebase.client.utilities.event.Event;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * A Firebase reference represents a particular location in your Firebase and
 * can be used for writing data to that Firebase location.
 */
public final class Firebase extends BaseQuery {
    /**
     * Shared by every reference; setValue locks on it while converting, so concurrent writes take
     * turns.
     */
    private final static ObjectMapper mapper = new ObjectMapper();
    /**
     * Process-wide config, created on first use by ensureConfig unless setConfig supplied one
     * earlier.
     */
    private static FirebaseConfig config;

    private static FirebaseConfig ensureConfig() {
        if (config == null) {
            config = new FirebaseConfig();
        }
        return config;
    }

    /**
     * Constructs a new FirebaseRef
     */
    public Firebase(String firebaseURL) {
        this(Utilities.parseUrl(firebaseURL));
    }

    private Firebase(ParsedUrl parsedUrl) {
        // The repo is looked up from the parsed repo info using the shared config, which is
        // created here if none was set.
        super(RepoManager.getRepo(ensureConfig(), parsedUrl.repoInfo), parsedUrl.path, QueryParams.DEFAULT);
    }

    public Firebase(Repo spec, Path path) {
        super(spec, path);
    }

    public final Firebase child(String name) {
        // The root accepts a different set of names from nested locations, so validation depends
        // on whether this reference is the root.
        if (this.path.isEmpty()) {
            Validation.validateRootPathString(name);
        } else {
            Validation.validatePathString(name);
        }

        final Path nextPath = this.path.child(name);
        return new Firebase(this.spec, nextPath);
    }

    /**
     * Writes data to the location of this reference.  This will overwrite any
     * data at this location and all child locations.
     *
     * @param value           The value to write to the Firebase location
     * @param failureListener A listener handed the outcome of the write
     */
    public final void setValue(Object value, final FailureListener failureListener) {
        // Priority is always parsed from null, so writes made here carry no priority.
        final PriorityNode priority = PriorityUtilities.parsePriority(null);
        Validation.validateWritablePath(this.path);
        try {
            Object bouncedValue;
            // Round-tripping through JSON turns beans and other objects into the plain maps, lists
            // and scalars that nodeFromValue takes. Serialization errors surface as IOException
            // and become FirebaseException.
            synchronized (mapper) {
                String json = mapper.writeValueAsString(value);
                bouncedValue = mapper.readValue(json, Object.class);
            }
            final Node newValueNode = PathComparator.nodeFromValue(bouncedValue, priority);
            // Everything below runs later on the repo's schedule, so only validation and
            // conversion errors are thrown back to the caller of setValue.
            this.spec.scheduleNow(new Runnable() {
                @Override
                public final void run() {
                    Repo repo = Firebase.this.spec;
                    Path writePath = Firebase.this.path;
                    if (repo.operationLogger.isDebugEnabled()) {
                        repo.operationLogger.debug("set: " + writePath, null);
                    }
                    if (repo.dataLogger.isDebugEnabled()) {
                        repo.dataLogger.debug("set: " + writePath + " " + newValueNode, null);
                    }
                    // Server values are resolved for the local tree only; the put below sends the
                    // value of the node as it was before resolution.
                    Node resolvedNode = ServerValues.resolveServerValues(newValueNode, repo.serverValues());
                    // The local overwrite uses the sync tree's next write id, and the events
                    // generated from it go to WriteCompletion together with the failure listener.
                    List<Change> changes = repo.syncTree.applyUserOverwrite(writePath, resolvedNode, repo.syncTree.nextWriteId);
                    List<Event> events = repo.syncTree.generateEvents(changes);
                    repo.connection.put(writePath.toString(), newValueNode.getValue(true),
                            new Repo.WriteCompletion(repo, events, writePath, failureListener), null);
                    // After the put is issued, the affected path is marked changed and events are
                    // raised for it.
                    Path affectedPath = repo.resolveAffectedPath(writePath);
                    repo.markChanged(affectedPath);
                    repo.syncTree.raiseEvents(affectedPath, Arrays.asList(affectedPath));
                }
            });
        } catch (IOException e) {
            throw new FirebaseException("Failed to parse to snapshot", e);
        }
    }

    /**
     * Returns a client-side URL string representation of this Firebase reference.
     *
     * @return A string representation of this Firebase URL.
     */
    @Override
    public final String toString() {
        // Builds the URL recursively: each level appends its URL-encoded key to its parent's
        // string, and a path with no parent yields the repo's own string. For example, key "a b"
        // under the root gives the repo string followed by "/a%20b". URLEncoder writes a space as
        // "+", and a literal "+" has already become "%2B", so the replace touches only spaces.
        Path parent = this.path.getParent();
        Firebase parentRef = parent != null ? new Firebase(this.spec, parent) : null;
        String name;
        if (parentRef == null) {
            name = this.spec.toString();
        } else {
            try {
                name = parentRef.toString() + "/"
                        + URLEncoder.encode(this.getKey(), "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new FirebaseException("Failed to URLEncode name: " + this.getKey(), e);
            }
        }

        return name;
    }

    /**
     * Gets the last token in a Firebase location, or null at the root.
     *
     * @return The last token in a Firebase location
     */
    public final String getKey() {
        // Null at the root, otherwise the last path segment.
        return this.path.isEmpty() ? null : this.path.getBack();
    }

    @Override
    public final boolean equals(Object o) {
        // Two references are equal exactly when their URL strings match, which keeps equals
        // consistent with hashCode; each call rebuilds both strings recursively.
        return o instanceof Firebase && this.toString().equals(o.toString());
    }

    @Override
    public final int hashCode() {
        return this.toString().hashCode();
    }

    public static String getVersion() {
        return "1.1.1";
    }

    public static void setConfig(FirebaseConfig config) {
        // A config can be replaced only while the current one is absent or not yet initialized;
        // otherwise the change is rejected.
        if (Firebase.config != null && Firebase.config.initialized) {
            throw new FirebaseException("Modifications to Config objects must occur before they are in use");
        } else {
            Firebase.config = config;
        }
    }

    public static void initAndroid(Context context) {
        // Only the first call takes effect, and later calls change nothing even when they pass
        // another context.
        if (CoreContext.androidContext == null) {
            // The application context is stored here, while the platform constructor below
            // receives the context exactly as passed.
            CoreContext.androidContext = context.getApplicationContext();

            try {
                // Loading the platform class by name lets the core run without the Android classes
                // until this call. A missing class produces a hint message, and the other
                // reflection failures are wrapped with their cause.
                Class<?> platformClass = Class.forName("com.firebase.client.android.AndroidPlatform");
                CoreContext.defaultPlatform = (RuntimePlatform) platformClass.getConstructor(Context.class).newInstance(context);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Android classes not found. Are you using the firebase-client-android artifact?");
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Something went wrong, please report to support@sdk-vendor.example", e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Something went wrong, please report to support@sdk-vendor.example", e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Something went wrong, please report to support@sdk-vendor.example", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Something went wrong, please report to support@sdk-vendor.example", e);
            }

        }
    }

    /**
     * The callback used in conjunction with {@link #setValue(Object, com.firebase.client.Firebase.FailureListener)}.
     */
    public static interface FailureListener {
        /**
         * @param error The error
         */
        public void onFailure(FirebaseError error);
    }

    /**
     * Signs in to the server with a custom token; the handler hears the outcome, and the auth
     * state listeners hear the new state.
     */
    public final void authWithCustomToken(String token, AuthResultHandler handler) {
        // The three auth methods forward to the repo without any checks of their own.
        this.spec.authWithCustomToken(token, handler);
    }

    public final void addAuthStateListener(AuthStateListener listener) {
        this.spec.addAuthStateListener(listener);
    }

    public final void removeAuthStateListener(AuthStateListener listener) {
        this.spec.removeAuthStateListener(listener);
    }

    public static interface AuthResultHandler {
        void onAuthenticated();

        void onAuthenticationError(FirebaseError error);
    }

    public static interface AuthStateListener {
        /** token is the credential signed in with, or null when signed out. */
        void onAuthStateChanged(String token);
    }

    public static interface ListenFailedListener {
        /** error is null when the listen succeeded. */
        void onListenFailed(FirebaseError error);
    }

    public static interface CompletionListener {
        public void onSuccess();
        void onError(FirebaseError error);
    }

    /**
     * Receives snapshots of data.
     */
    public static interface SnapshotListener {
        public void onSnapshot(DataSnapshot snapshot);
    }

    @Deprecated
    public static interface LegacyListener {

        void onValue(Object value);

        void onCancelled(FirebaseError error);

        void onChildFailure(FirebaseError error);
    }
}
