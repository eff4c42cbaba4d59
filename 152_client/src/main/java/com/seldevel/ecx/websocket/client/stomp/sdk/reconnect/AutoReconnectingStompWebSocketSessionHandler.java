/*
 * Wraps a STOMP session handler so that a transport error first triggers a fresh connect to the
 * same URL. The new session is swapped into the existing auto-reconnecting session, which
 * re-subscribes its recorded subscriptions. Every other callback is passed straight to the
 * delegate handler.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;
import com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session.AutoReconnectingStompWebSocketSession;
import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import java.lang.reflect.Type;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandler;

public class AutoReconnectingStompWebSocketSessionHandler implements StompSessionHandler {

    private static final Logger logger = LoggerFactory.getLogger(AutoReconnectingStompWebSocketSessionHandler.class);

    private final String url;
    private final StompWebSocketClient client;
    /**
     * The long-lived session held by callers; reconnection replaces its inner session, so callers
     * keep their references.
     */
    private final AutoReconnectingStompWebSocketSession existingSession;
    private final StompSessionHandler handler;

    public AutoReconnectingStompWebSocketSessionHandler(String url,
                                                        StompWebSocketClient client,
                                                        AutoReconnectingStompWebSocketSession existingSession,
                                                        StompSessionHandler handler) {

        this.url = Objects.requireNonNull(url);
        this.client = Objects.requireNonNull(client);
        this.existingSession = Objects.requireNonNull(existingSession);
        this.handler = Objects.requireNonNull(handler);
    }

    /**
     * Payload typing, frames, connection and exceptions are not intercepted; only transport errors
     * add reconnect behaviour.
     */
    @Override
    public Type getPayloadType(StompHeaders headers) {
        return handler.getPayloadType(headers);
    }

    @Override
    public void handleFrame(StompHeaders headers, Object payload) {
        handler.handleFrame(headers, payload);
    }

    @Override
    public void afterConnected(StompSession session, StompHeaders connectedHeaders) {
        handler.afterConnected(session, connectedHeaders);
    }

    @Override
    public void handleException(StompSession session,
                                StompCommand command,
                                StompHeaders headers,
                                byte[] payload,
                                Throwable exception) {

        handler.handleException(session, command, headers, payload, exception);
    }

    @Override
    public void handleTransportError(StompSession session, Throwable exception) {

        // Reconnect and move the existing subscriptions to the new session before notifying the delegate.
        try {
            // Can throw a RuntimeException. So can replaceSession when re-subscribing; both are
            // caught below.
            StompWebSocketSession reconnectedSession = client.connect(url);

            logger.info("Reconnected to " + url + ".");

            existingSession.replaceSession(reconnectedSession);
        } catch (RuntimeException e) {
            // A failed reconnect is only logged, so no exception escapes and the delegate below is
            // still notified.
            logger.warn("Failed to reconnect to " + url + ".", e);
        }

        // Runs whether or not the reconnect succeeded, and receives the old session that produced
        // the error.
        handler.handleTransportError(session, exception);
    }
}
