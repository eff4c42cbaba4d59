/*
 * Signals that closing an open STOMP WebSocket failed. Unlike its sibling errors it has no
 * factory, so callers supply their own message and, optionally, a cause.
 */
package com.seldevel.ecx.websocket.client.stomp.session.error;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketException;

/**
 * Thrown when an open STOMP WebSocket could not be closed.
 * </p>
 * 
 */
public class StompWebSocketSessionDisconnectionException extends StompWebSocketException {
    private static final long serialVersionUID = 1L;

    public StompWebSocketSessionDisconnectionException() {
    }

    public StompWebSocketSessionDisconnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public StompWebSocketSessionDisconnectionException(String message) {
        super(message);
    }

}
