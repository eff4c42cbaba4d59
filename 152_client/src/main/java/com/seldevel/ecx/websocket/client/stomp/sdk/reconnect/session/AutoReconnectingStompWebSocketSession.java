/*
 * Presents one stable STOMP session to callers while the connection underneath can be swapped.
 * Sends are forwarded to the current inner session. Each subscribe wraps the result in an
 * AutoReconnectingSubscription and records it, with its destination or headers, through
 * ExistingSubscriptionFactory. replaceSession then re-subscribes each record on the new inner
 * session. All public operations are synchronized, so a swap cannot interleave with a send,
 * subscribe or close.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketException;
import com.seldevel.ecx.websocket.client.stomp.session.MessageCallback;
import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;
import com.seldevel.ecx.websocket.client.stomp.session.Subscription;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketSendException;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketSessionDisconnectionException;
import com.seldevel.ecx.websocket.client.stomp.session.error.StompWebSocketSubscribeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.messaging.simp.stomp.StompHeaders;

public class AutoReconnectingStompWebSocketSession implements StompWebSocketSession {

    private final ExistingSubscriptionFactory existingSubscriptionFactory;

    /**
     * Records for every successful subscribe, in call order; entries are only added, so two
     * subscribes to one destination give two entries.
     */
    private final List<ExistingSubscription> subscriptions;

    /**
     * Must be set through setSession before send, subscribe or close, which dereference it
     * directly.
     */
    private StompWebSocketSession session;

    public AutoReconnectingStompWebSocketSession(ExistingSubscriptionFactory existingSubscriptionFactory) {

        this.existingSubscriptionFactory = Objects.requireNonNull(existingSubscriptionFactory);

        subscriptions = new ArrayList<>();
    }

    public void setSession(StompWebSocketSession session) {
        this.session = Objects.requireNonNull(session);
    }

    @Override
    public synchronized <T> MessageCallback send(String destination, T message) {

        Objects.requireNonNull(destination);
        Objects.requireNonNull(message);

        try {
            return session.send(destination, message);

        } catch (StompWebSocketException e) {

            throw e;

        } catch (Exception e) {

            throw StompWebSocketSendException.forDestination(destination, e);
        }
    }

    @Override
    public synchronized <T> MessageCallback send(StompHeaders headers, T message) {

        Objects.requireNonNull(headers);
        Objects.requireNonNull(message);

        try {
            return session.send(headers, message);

        } catch (StompWebSocketException e) {

            throw e;

        } catch (Exception e) {

            throw StompWebSocketSendException.forHeaders(e);
        }
    }

    @Override
    public synchronized <T> Subscription<T> subscribe(String destination, Class<T> messageType) {

        Objects.requireNonNull(destination);
        Objects.requireNonNull(messageType);

        try {
            Subscription<T> subscription = session.subscribe(destination, messageType);
            AutoReconnectingSubscription<T> reconnectingSubscription = new AutoReconnectingSubscription<>(subscription);

            // Recorded only after the inner subscribe succeeds, so a failed subscribe leaves
            // nothing to replay on reconnect.
            subscriptions.add(existingSubscriptionFactory.create(destination, messageType, reconnectingSubscription));

            // Callers get the wrapper, not the inner subscription, so listeners they add survive a
            // session swap.
            return reconnectingSubscription;

        } catch (StompWebSocketException e) {

            throw e;

        } catch (Exception e) {

            throw StompWebSocketSubscribeException.forDestination(destination, e);
        }
    }

    @Override
    public synchronized <T> Subscription<T> subscribe(StompHeaders headers, Class<T> messageType) {

        Objects.requireNonNull(headers);
        Objects.requireNonNull(messageType);

        try {
            Subscription<T> subscription = session.subscribe(headers, messageType);
            AutoReconnectingSubscription<T> reconnectingSubscription = new AutoReconnectingSubscription<>(subscription);

            subscriptions.add(existingSubscriptionFactory.create(headers, messageType, reconnectingSubscription));

            return reconnectingSubscription;

        } catch (StompWebSocketException e) {

            throw e;

        } catch (Exception e) {

            throw StompWebSocketSubscribeException.forHeaders(e);
        }
    }

    @Override
    public synchronized void close() {

        try {

            session.close();

        } catch (StompWebSocketSessionDisconnectionException e) {

            throw e;

        } catch (Exception e) {

            throw new StompWebSocketSessionDisconnectionException("Failed to close wrapped session.", e);
        }
    }

    public synchronized void replaceSession(StompWebSocketSession session) {

        // The new session is stored before the loop, so if one re-subscribe throws, the field
        // already points to the new session and later records keep their old subscriptions.
        this.session = Objects.requireNonNull(session);

        // Re-subscribe every known subscription on the new session.
        for (ExistingSubscription subscription : subscriptions) {
            subscription.replaceSession(this.session);
        }
    }
}
