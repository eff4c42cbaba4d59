/*
 * Reports failed sends as a subtype of the client's STOMP exception, so handlers of the parent
 * type catch it too. forDestination is for when the target is known, and forHeaders is for when
 * only headers were supplied.
 */
package com.seldevel.ecx.websocket.client.stomp.session.error;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketException;

/**
 * Thrown whenever a send to a particular destination fails.
 * </p>
 * 
 */
public class StompWebSocketSendException extends StompWebSocketException {
    private static final long serialVersionUID = 1L;

    public StompWebSocketSendException() {
    }

    public StompWebSocketSendException(String message, Throwable cause) {
        super(message, cause);
    }

    public StompWebSocketSendException(String message) {
        super(message);
    }

    /**
     * The destination is placed between angle brackets, so "/topic/a" gives "...to </topic/a>."; a
     * null destination prints as "null".
     */
    public static StompWebSocketSendException forDestination(String destination, Throwable throwable) {
        return new StompWebSocketSendException("Failured occurred while sending message to <" + destination + ">.",
                throwable);
    }

    public static StompWebSocketSendException forHeaders(Throwable throwable) {
        return new StompWebSocketSendException("Failed to send supplied message with the supplied headers.",
                throwable);
    }
}
