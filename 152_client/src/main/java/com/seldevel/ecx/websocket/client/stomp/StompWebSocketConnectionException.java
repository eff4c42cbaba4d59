/*
 * Raised when a STOMP WebSocket connection cannot be established; the constructors pass message
 * and cause through to the parent.
 */
package com.seldevel.ecx.websocket.client.stomp;

public class StompWebSocketConnectionException extends StompWebSocketException {

	private static final long serialVersionUID = 1L;

	public StompWebSocketConnectionException() {
		super();
	}

	public StompWebSocketConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Wraps any cause with a fixed message, which is the form the client's connect path uses.
	 */
	public StompWebSocketConnectionException(Throwable cause) {
		super("Error occurred while establishing a STOMP WebSocket connection.", cause);
	}

	public StompWebSocketConnectionException(String message) {
		super(message);
	}

}
