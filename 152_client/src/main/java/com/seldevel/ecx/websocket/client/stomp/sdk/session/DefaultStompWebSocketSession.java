/*
 * Wraps a Spring StompSession so that sends return receipt callbacks and subscriptions return
 * listener-based objects built by the injected factory. Each operation checks its arguments for
 * null before touching the session. It then rethrows any exception from the session as one of this
 * package's unchecked error types, keeping the original as the cause. The header-based calls treat
 * IllegalArgumentException separately, as a missing destination.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import com.seldevel.ecx.websocket.client.stomp.session.MessageCallback;
import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;
import com.seldevel.ecx.websocket.client.stomp.session.Subscription;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketMissingDestinationException;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketSendException;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketSessionDisconnectionException;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketSubscribeException;

import java.util.Objects;

import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;

public class DefaultStompWebSocketSession implements StompWebSocketSession {

    private final StompSession session;
    private final NotifiableSubscriptionFactory factory;

    public DefaultStompWebSocketSession(StompSession session, NotifiableSubscriptionFactory factory) {
        this.session = Objects.requireNonNull(session);
        this.factory = Objects.requireNonNull(factory);
    }

    @Override
    public <T> MessageCallback send(String destination, T message) {
        Objects.requireNonNull(destination);
        Objects.requireNonNull(message);
        try {
            // The Receiptable is wrapped so callers attach receipt and receipt-lost tasks through
            // MessageCallback. The null checks sit outside the try, so a null argument surfaces as
            // NullPointerException rather than as a send exception.
            StompSession.Receiptable receipt = this.session.send(destination, message);
            return new ReceiptableMessageCallback(receipt);
        } catch (Exception e) {
            throw StompWebSocketSendException.forDestination(destination, e);
        }
    }

    @Override
    public <T> MessageCallback send(StompHeaders headers, T message) {
        Objects.requireNonNull(headers);
        Objects.requireNonNull(message);
        try {
            StompSession.Receiptable receipt = this.session.send(headers, message);
            return new ReceiptableMessageCallback(receipt);
        } catch (IllegalArgumentException e) {
            throw StompWebSocketMissingDestinationException.forHeaders(e);
        } catch (Exception e) {
            throw StompWebSocketSendException.forHeaders(e);
        }
    }

    @Override
    public <T> Subscription<T> subscribe(String destination, Class<T> messageType) {
        Objects.requireNonNull(destination);
        Objects.requireNonNull(messageType);
        try {
            // The subscription is created first so its frame handler already points at it.
            // Listeners added to the returned object after this call still receive later frames,
            // because notify reads the live listener lists.
            NotifiableSubscription<T> subscription = factory.create(messageType);
            this.session.subscribe(destination, subscription.createFrameHandler());
            return subscription;
        } catch (Exception e) {
            throw StompWebSocketSubscribeException.forDestination(destination, e);
        }
    }

    @Override
    public <T> Subscription<T> subscribe(StompHeaders headers, Class<T> messageType) {
        Objects.requireNonNull(headers);
        Objects.requireNonNull(messageType);
        try {
            NotifiableSubscription<T> subscription = factory.create(messageType);
            this.session.subscribe(headers, subscription.createFrameHandler());
            return subscription;
        } catch (IllegalArgumentException e) {
            // A missing destination in the headers surfaces as IllegalArgumentException.
            throw new StompWebSocketMissingDestinationException("Supplied headers do not contain a destination.", e);
        } catch (Exception e) {
            throw StompWebSocketSubscribeException.forHeaders(e);
        }
    }

    @Override
    public void close() {
        try {
            // A failure while disconnecting is rethrown unchecked, matching the close override
            // that declares no IOException.
            this.session.disconnect();
        } catch (Exception e) {
            throw new StompWebSocketSessionDisconnectionException("Failed to disconnect STOMP WebSocket session.", e);
        }
    }
}
