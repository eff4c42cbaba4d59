package com.seldevel.ecx.websocket.client.stomp.config;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

/**
 * Information about an error while reading from or writing to the socket.
 */
public class TransportErrorEvent {
	
	private final StompWebSocketSession session;
	private final Throwable exception;
	
	/**
	 * The cause becomes this event's exception; the session is a wrapper built by the handler.
	 */
	public TransportErrorEvent(StompWebSocketSession session, Throwable cause) {
		this.session = session;
		this.exception = cause;
	}
	
	public StompWebSocketSession getSession() {
		return session;
	}

	public Throwable getException() {
		return exception;
	}
	
}
