/*
 * Creates a subscription whose listeners receive payloads of the given type.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

public interface NotifiableSubscriptionFactory {
    <T> NotifiableSubscription<T> create(Class<T> messageType);
}
