/*
 * Builds a configured Spring WebSocketStompClient from the readable client settings, once per
 * connect.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import org.springframework.web.socket.messaging.WebSocketStompClient;

public interface WebSocketStompClientFactory {

	WebSocketStompClient create(ReadableClientConfiguration config);

}
