/*
 * Carries the failure raised when supplied headers lack a destination. Callers either use a
 * constructor with their own message or call forHeaders, which fixes the message text and keeps
 * the given throwable as the cause.
 */
package com.seldevel.ecx.websocket.client.stomp.session.error;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketException;

/**
 * Thrown when supplied headers do not contain a destination.
 * </p>
 *
 */
public class StompWebSocketMissingDestinationException extends StompWebSocketException
{
    private static final long serialVersionUID = 1L;

    public StompWebSocketMissingDestinationException()
    {
    }

    public StompWebSocketMissingDestinationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public StompWebSocketMissingDestinationException(String message)
    {
        super(message);
    }

    /**
     * Every instance built here has the same message, so the wrapped throwable is the only detail
     * that tells two failures apart.
     */
    public static StompWebSocketMissingDestinationException forHeaders(Throwable throwable)
    {
        return new StompWebSocketMissingDestinationException("Supplied headers do not contain a destination.",
                throwable);
    }
}
