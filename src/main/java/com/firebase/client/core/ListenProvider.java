/*
 * Every request gets a fresh id, and its listener waits in waiting until the matching answer
 * arrives or the link drops, so each listener hears at most once. While the socket is down,
 * encoded messages sit in queued; onOpen flushes them in order, and onClose or a failed connect
 * fails every waiting listener with "disconnected". Answers always reach listeners through the
 * scheduler, and the shared fields are guarded by this object's lock.
 */
package com.firebase.client.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Scheduler;
import com.firebase.client.event.QueryParams;
import com.firebase.client.runtime.ComponentLogger;
import com.firebase.websocket.WebSocket;
import com.firebase.websocket.WebSocketException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The link to the realtime server: requests go out as {"t":"d","d":{"r":id,"a":action,"b":body}}
 * over a websocket, and each answer {"t":"d","d":{"r":id,"b":{"s":status,"d":data}}} goes to the
 * listener of its request, on the repo's scheduler. Requests made before the link is up wait for
 * it; the link opens on the first request.
 */
public class ListenProvider implements WebSocket.Listener {

    public interface RequestResultListener {
        void onRequestResult(String status, String data);
    }

    static final class OutstandingListen {
        final Firebase.ListenFailedListener listener;
        final Set queries;

        OutstandingListen(Firebase.ListenFailedListener listener, Set queries) {
            this.listener = listener;
            this.queries = queries;
        }
    }

    private static final ObjectMapper mapper = new ObjectMapper();

    final ComponentLogger logger;
    /**
     * Per path, a map keyed by query set; removeListen drops a path once its map is empty.
     */
    final Map<String, Map> listens = new HashMap<String, Map>();
    /**
     * Set only by onOpen and cleared by onClose; while it is false, sendAction queues messages
     * instead of sending them.
     */
    boolean connected = false;
    private final String serverUrl;
    private final Scheduler scheduler;
    /**
     * Null until open creates it, and null again after a failed connect or a close, so the next
     * request opens a fresh link.
     */
    private WebSocket socket;
    /**
     * Ids start at 1 and rise by one per request under the lock, so no two requests of this
     * provider share an id.
     */
    private long nextRequest = 1;
    /**
     * A request sent with a null listener gets no entry here, so its answer is dropped.
     */
    private final Map<Long, RequestResultListener> waiting = new HashMap<Long, RequestResultListener>();
    /**
     * Encoded messages waiting for the link, kept in send order.
     */
    private final List<String> queued = new ArrayList<String>();

    ListenProvider(CoreContext context, String serverUrl) {
        this.logger = context.getLogger("Connection");
        this.serverUrl = serverUrl;
        this.scheduler = context.getScheduler();
    }

    final void sendListen(String path, Set<QueryParams> queries, final Firebase.ListenFailedListener listener) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("p", path);
        request.put("q", QueryParams.toObjectList(queries));
        sendAction("q", request, new RequestResultListener() {
            @Override
            public void onRequestResult(String status, String data) {
                // The listener hears in both cases: null on "ok", otherwise the error built from
                // the status and the answer's data.
                listener.onListenFailed("ok".equals(status) ? null : FirebaseError.fromStatus(status, data));
            }
        });
    }

    /**
     * Returns the entry removed for these queries, or null when the path or the query set had
     * none.
     */
    final Object removeListen(String path, Set queries) {
        Map pathListens = listens.get(path);
        Object removed = pathListens == null ? null : pathListens.remove(queries);
        // Dropping an emptied path keeps listens holding only paths that still have entries.
        if (pathListens != null && pathListens.isEmpty()) {
            listens.remove(path);
        }
        return removed;
    }

    public final void put(String path, Object data, RequestResultListener listener, String hash) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("p", path);
        request.put("d", data);
        // The "h" field is sent only when a hash is given.
        if (hash != null) {
            request.put("h", hash);
        }
        sendAction("p", request, listener);
    }

    public final void auth(String credential, RequestResultListener listener) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("cred", credential);
        sendAction("auth", request, listener);
    }

    final synchronized void sendAction(String action, Map<String, Object> body, RequestResultListener listener) {
        // The listener is registered under the same lock that onMessage takes to look it up, so an
        // answer cannot miss it.
        long id = nextRequest++;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("r", id);
        data.put("a", action);
        data.put("b", body);
        Map<String, Object> envelope = new HashMap<String, Object>();
        envelope.put("t", "d");
        envelope.put("d", data);
        if (listener != null) {
            waiting.put(id, listener);
        }
        try {
            String message = mapper.writeValueAsString(envelope);
            // Read under the lock that onOpen holds while flushing, so a new message never
            // overtakes the queued ones.
            if (connected) {
                socket.send(message);
            } else {
                queued.add(message);
                // open does nothing when a socket already exists, so several requests before
                // onOpen still make only one connection.
                open();
            }
        } catch (IOException e) {
            // An encoding failure reaches the caller as a WebSocketException that keeps the cause.
            throw new WebSocketException("Failed to encode the request", e);
        }
    }

    private void open() {
        if (socket == null) {
            String url = serverUrl.replaceFirst("^http", "ws") + "/.ws?v=5";
            socket = new WebSocket(URI.create(url), this);
            try {
                socket.connect();
            } catch (WebSocketException e) {
                // A failed connect resets socket so that a later request retries, and fails every
                // waiting listener and queued message at once.
                socket = null;
                failAll("disconnected", e.getMessage());
            }
        }
    }

    private synchronized void failAll(String status, String reason) {
        // Listeners are copied and both collections cleared before delivery, so no request is
        // answered twice.
        final List<RequestResultListener> listeners = new ArrayList<RequestResultListener>(waiting.values());
        waiting.clear();
        queued.clear();
        for (final RequestResultListener listener : listeners) {
            deliver(listener, status, reason);
        }
    }

    private void deliver(final RequestResultListener listener, final String status, final String data) {
        // Posting to the scheduler keeps listener code off the socket's thread and outside this
        // object's lock.
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestResult(status, data);
            }
        });
    }

    @Override
    public synchronized void onOpen() {
        connected = true;
        // Queued messages go out in send order before any new request can slip in, because
        // sendAction needs the same lock.
        for (String message : queued) {
            socket.send(message);
        }
        queued.clear();
    }

    @Override
    public void onMessage(String message) {
        try {
            Map<String, Object> envelope = mapper.readValue(message, Map.class);
            Map<String, Object> data = (Map<String, Object>) envelope.get("d");
            // Messages without a d part or without a request id are not answers, so they are
            // ignored.
            if (data == null || data.get("r") == null) {
                return;
            }
            RequestResultListener listener;
            // Only the lookup is locked; the parse above runs without the lock.
            synchronized (this) {
                listener = waiting.remove(((Number) data.get("r")).longValue());
            }
            Map<String, Object> body = (Map<String, Object>) data.get("b");
            // An id with no waiting listener, such as one already failed by a close, is dropped.
            if (listener != null) {
                Object result = body.get("d");
                // The status is read as a string and the data is turned into text with toString;
                // absent data stays null.
                deliver(listener, (String) body.get("s"), result == null ? null : result.toString());
            }
        } catch (IOException e) {
            // Unparseable text is logged and dropped, and no listener is told.
            logger.warn("Ignoring a message that is not JSON: " + message, e);
        }
    }

    @Override
    public synchronized void onClose() {
        connected = false;
        // Clearing socket lets the next request open a new link.
        socket = null;
        failAll("disconnected", "The connection was closed");
    }

    @Override
    public void onError(WebSocketException error) {
        // Errors are only logged here; waiting listeners are failed by onClose or by a failed
        // connect, not by this method.
        logger.warn("Connection error", error);
    }
}
