/*
 * An unchecked exception carrying a link failure, with or without its underlying cause.
 */
package com.firebase.websocket;

/**
 * A failure of the websocket link.
 */
public class WebSocketException extends RuntimeException {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
