/*
 * Collects message listeners for one STOMP subscription and passes each received,
 * already-converted payload to them. The frame handler it creates reports the message type for
 * conversion and then calls notify, so listeners added before or after subscribing all see later
 * frames. On each frame, payload-only listeners run first, then header-aware ones, each group in
 * the order added.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import com.seldevel.ecx.websocket.client.stomp.session.OnMessageListener;
import com.seldevel.ecx.websocket.client.stomp.session.OnMessageWithHeadersListener;
import com.seldevel.ecx.websocket.client.stomp.session.Subscription;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;

public class DefaultNotifiableSubscription<T> implements NotifiableSubscription<T> {

    private final Class<T> messageType;
    /**
     * Copy-on-write lists let listeners be added on one thread while notify iterates on another; a
     * notify already running keeps the list it started with. A listener that throws stops the rest
     * for that frame.
     */
    private final List<OnMessageListener<T>> listeners = new CopyOnWriteArrayList<>();
    private final List<OnMessageWithHeadersListener<T>> listenersWithHeaders = new CopyOnWriteArrayList<>();

    public DefaultNotifiableSubscription(Class<T> messageType) {
        this.messageType = Objects.requireNonNull(messageType);
    }

    @Override
    public Subscription<T> onMessage(OnMessageListener<T> listener) {
        this.listeners.add(listener);
        return this;
    }

    @Override
    public Subscription<T> onMessage(OnMessageWithHeadersListener<T> listener) {
        this.listenersWithHeaders.add(listener);
        return this;
    }

    @Override
    public void notify(StompHeaders headers, T message) {
        Objects.requireNonNull(headers);
        Objects.requireNonNull(message);
        for (OnMessageListener<T> listener : listeners) {
            listener.onMessage(message);
        }
        for (OnMessageWithHeadersListener<T> listener : listenersWithHeaders) {
            listener.onMessage(headers, message);
        }
    }

    @Override
    public StompFrameHandler createFrameHandler() {
        return new DefaultNotifiableSubscriptionFrameHandler<>(messageType, this);
    }
}
