/*
 * Pairs an int code with a message; fromStatus maps a server status string to one of the codes and
 * picks the message text.
 */
package com.firebase.client;

/**
 * An error reported by the realtime server or the client: a code and a message.
 */
public final class FirebaseError {

    public static final int PERMISSION_DENIED = -3;
    public static final int INVALID_TOKEN = -7;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    public FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error for a status the server answered with, such as "permission_denied". */
    public static FirebaseError fromStatus(String status, String reason) {
        // For example ("invalid_token", null) gives code -7 and message "invalid_token"; any
        // status not listed gives UNKNOWN_ERROR and keeps the reason as the message.
        int code = "permission_denied".equals(status) ? PERMISSION_DENIED
                : "invalid_token".equals(status) ? INVALID_TOKEN : UNKNOWN_ERROR;
        return new FirebaseError(code, reason != null ? reason : status);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The code is left out of this text.
        return "FirebaseError: " + message;
    }
}
