/*
 * Remembers a destination-based subscription so it can be recreated on a new session. The same
 * destination and message type are subscribed again, and the result is handed to the wrapper,
 * which reattaches its listeners.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;
import com.seldevel.ecx.websocket.client.stomp.session.Subscription;

import java.util.Objects;

public class ExistingDestinationSubscription<T> implements ExistingSubscription {

    private final String destination;
    private final Class<T> messageType;
    private final AutoReconnectingSubscription<T> subscription;

    public ExistingDestinationSubscription(String destination, Class<T> messageType, AutoReconnectingSubscription<T> subscription) {

        this.destination = Objects.requireNonNull(destination);
        this.messageType = Objects.requireNonNull(messageType);
        this.subscription = Objects.requireNonNull(subscription);
    }

    @Override
    public void replaceSession(StompWebSocketSession session) {

        Objects.requireNonNull(session);

        // Exceptions from the new session's subscribe propagate, and the wrapper then keeps its
        // previous inner subscription.
        Subscription<T> reconnectedSubscription = session.subscribe(destination, messageType);

        subscription.replaceSubscription(reconnectedSubscription);
    }
}
