/*
 * Remembers a header-based subscription so it can be recreated on a new session. The stored
 * headers and message type are subscribed again, and the result goes to the wrapper, which
 * reattaches its listeners.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;
import com.seldevel.ecx.websocket.client.stomp.session.Subscription;

import java.util.Objects;

import org.springframework.messaging.simp.stomp.StompHeaders;

public class ExistingHeadersSubscription<T> implements ExistingSubscription {

    /**
     * The caller's StompHeaders instance is kept as is, so the re-subscribe sends its contents as
     * they are at reconnect time.
     */
    private final StompHeaders headers;
    private final Class<T> messageType;
    private final AutoReconnectingSubscription<T> subscription;

    public ExistingHeadersSubscription(StompHeaders headers, Class<T> messageType, AutoReconnectingSubscription<T> subscription) {

        this.headers = Objects.requireNonNull(headers);
        this.messageType = Objects.requireNonNull(messageType);
        this.subscription = Objects.requireNonNull(subscription);
    }

    @Override
    public void replaceSession(StompWebSocketSession session) {

        Objects.requireNonNull(session);

        Subscription<T> reconnectedSubscription = session.subscribe(headers, messageType);

        subscription.replaceSubscription(reconnectedSubscription);
    }
}
