/*
 * Spring component that builds ExistingSubscription records for
 * AutoReconnectingStompWebSocketSession. The overload is chosen by the static type of the second
 * argument: a destination String or StompHeaders.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session;

import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.stereotype.Component;

@Component
public class ExistingSubscriptionFactory {

    public <T> ExistingSubscription create(String destination, Class<T> messageType, AutoReconnectingSubscription<T> subscription) {
        return new ExistingDestinationSubscription<T>(destination, messageType, subscription);
    }

    public <T> ExistingSubscription create(StompHeaders headers, Class<T> messageType, AutoReconnectingSubscription<T> subscription) {
        return new ExistingHeadersSubscription<T>(headers, messageType, subscription);
    }
}
