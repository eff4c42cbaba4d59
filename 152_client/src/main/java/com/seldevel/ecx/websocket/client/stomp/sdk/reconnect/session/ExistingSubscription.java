/*
 * A subscription record that can subscribe itself again on a new session.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

public interface ExistingSubscription {

    void replaceSession(StompWebSocketSession session);
}
