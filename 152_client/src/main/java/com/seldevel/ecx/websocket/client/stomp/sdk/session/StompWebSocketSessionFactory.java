/*
 * Builds the simplified session wrapper around a given Spring StompSession.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import org.springframework.messaging.simp.stomp.StompSession;

public interface StompWebSocketSessionFactory {
    StompWebSocketSession create(StompSession session);
}
