/*
 * Chainable registration of payload-only or header-aware listeners; both methods return the
 * subscription.
 */
package com.seldevel.ecx.websocket.client.stomp.session;

public interface Subscription<T> {
    Subscription<T> onMessage(OnMessageListener<T> listener);
    Subscription<T> onMessage(OnMessageWithHeadersListener<T> listener);
}
