/*
 * Unchecked exception thrown for invalid queries, failed conversion and config changes made too
 * late.
 */
package com.firebase.client;

public final class FirebaseException extends RuntimeException {
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable rootCause) {
        super(message, rootCause);
    }
}
