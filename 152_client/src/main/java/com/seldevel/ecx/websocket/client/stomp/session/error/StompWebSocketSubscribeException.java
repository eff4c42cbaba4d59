/*
 * Reports a failed subscription as a subtype of the client's STOMP exception. Callers pick
 * forDestination when they know the target, or forHeaders when the subscription came from headers
 * alone.
 */
package com.seldevel.ecx.websocket.client.stomp.session.error;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketException;

/**
 * Thrown when subscribing to a particular destination fails.
 * </p>
 * 
 */
public class StompWebSocketSubscribeException extends StompWebSocketException {
    private static final long serialVersionUID = 1L;

    public StompWebSocketSubscribeException() {
    }

    public StompWebSocketSubscribeException(String message, Throwable cause) {
        super(message, cause);
    }

    public StompWebSocketSubscribeException(String message) {
        super(message);
    }

    public static StompWebSocketSubscribeException forDestination(String destination, Throwable throwable) {
        return new StompWebSocketSubscribeException("Failured occurred while subscribing to <" + destination + ">.",
                throwable);
    }

    /**
     * Unlike forDestination, this message names no destination, so the wrapped throwable is the
     * only detail about what failed.
     */
    public static StompWebSocketSubscribeException forHeaders(Throwable throwable) {
        return new StompWebSocketSubscribeException("Failured occurred while creating subscription.", throwable);
    }
}
