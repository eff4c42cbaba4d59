/*
 * Spring STOMP frame handler bound to one subscription. It reports a fixed payload type, so the
 * session's converter deserializes frames into that type, and it then passes each payload and its
 * headers to the subscription.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import java.lang.reflect.Type;
import java.util.Objects;

import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;

public class DefaultNotifiableSubscriptionFrameHandler<T> implements StompFrameHandler {

    private final Class<T> messageType;
    private final DefaultNotifiableSubscription<T> subscription;

    public DefaultNotifiableSubscriptionFrameHandler(Class<T> messageType, DefaultNotifiableSubscription<T> subscription) {
        this.messageType = Objects.requireNonNull(messageType);
        this.subscription = Objects.requireNonNull(subscription);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleFrame(StompHeaders headers, Object message) {
        Objects.requireNonNull(headers);
        Objects.requireNonNull(message);
        // The cast is unchecked; it relies on the converter having produced an instance of the
        // type that getPayloadType returned.
        subscription.notify(headers, (T) message);
    }

    @Override
    public Type getPayloadType(StompHeaders headers) {
        return this.messageType;
    }
}
