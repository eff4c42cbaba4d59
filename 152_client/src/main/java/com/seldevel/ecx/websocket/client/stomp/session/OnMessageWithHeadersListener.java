/*
 * Callback that receives each converted payload together with its STOMP frame headers.
 */
package com.seldevel.ecx.websocket.client.stomp.session;

import org.springframework.messaging.simp.stomp.StompHeaders;

@FunctionalInterface
public interface OnMessageWithHeadersListener<T> {
    void onMessage(StompHeaders headers, T responseMessage);
}
