/*
 * Keeps the message listeners added to a subscription so they can be attached again when the
 * subscription is replaced after a reconnect. Each onMessage both registers on the current inner
 * subscription and records the listener. replaceSubscription swaps the inner subscription and
 * replays every recorded listener.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session;

import com.seldevel.ecx.websocket.client.stomp.session.OnMessageListener;
import com.seldevel.ecx.websocket.client.stomp.session.OnMessageWithHeadersListener;
import com.seldevel.ecx.websocket.client.stomp.session.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AutoReconnectingSubscription<T> implements Subscription<T> {

    private final List<OnMessageListener<T>> messageListeners;
    private final List<OnMessageWithHeadersListener<T>> messageWithHeadersListeners;

    private Subscription<T> wrapped;

    public AutoReconnectingSubscription(Subscription<T> wrapped) {

        this.wrapped = Objects.requireNonNull(wrapped);

        messageListeners = new ArrayList<>();
        messageWithHeadersListeners = new ArrayList<>();
    }

    @Override
    public synchronized Subscription<T> onMessage(OnMessageListener<T> listener) {

        Objects.requireNonNull(listener);

        // Registered before recording, so a listener that the inner subscription rejects by
        // throwing is not replayed later.
        wrapped.onMessage(listener);

        messageListeners.add(listener);

        return this;
    }

    @Override
    public synchronized Subscription<T> onMessage(OnMessageWithHeadersListener<T> listener) {

        Objects.requireNonNull(listener);

        wrapped.onMessage(listener);

        messageWithHeadersListeners.add(listener);

        return this;
    }

    public synchronized void replaceSubscription(Subscription<T> subscription) {

        this.wrapped = subscription;

        // Replays plain listeners first, then header-aware ones, each group in the order added.
        addExistingListeners();
    }

    private void addExistingListeners() {

        for (OnMessageListener<T> listener : messageListeners)
            wrapped.onMessage(listener);

        for (OnMessageWithHeadersListener<T> listener : messageWithHeadersListeners)
            wrapped.onMessage(listener);
    }
}
