/*
 * Spring component that builds a new subscription on each call and rejects a null message type
 * before constructing it.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class DefaultNotifiableSubscriptionFactory implements NotifiableSubscriptionFactory {

    @Override
    public <T> NotifiableSubscription<T> create(Class<T> messageType) {
        Objects.requireNonNull(messageType);
        return new DefaultNotifiableSubscription<>(messageType);
    }
}
