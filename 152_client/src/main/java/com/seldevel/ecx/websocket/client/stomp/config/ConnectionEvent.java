/*
 * Holds the wrapped session and the connected headers.
 * DefaultStompWebSocketSessionHandler.afterConnected builds one and passes it to each registered
 * connection listener, and both fields are set once.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import org.springframework.messaging.simp.stomp.StompHeaders;

/**
 * Information about an event occurring after STOMP is successfully connected over WebSocket.
 */
public class ConnectionEvent {
	
	private final StompWebSocketSession session;
	/**
	 * The headers given to afterConnected when the connection completed.
	 */
	private final StompHeaders headers;
	
	public ConnectionEvent(
			StompWebSocketSession session,
			StompHeaders headers) {
		this.session = session;
		this.headers = headers;
	}
	
	public StompWebSocketSession getSession() {
		return session;
	}
	
	public StompHeaders getHeaders() {
		return headers;
	}
	
}
