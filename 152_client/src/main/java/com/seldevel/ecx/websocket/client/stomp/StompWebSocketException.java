/*
 * Abstract, unchecked base of this client's STOMP WebSocket errors, placed under XSBException; it
 * only forwards constructor arguments.
 */
package com.seldevel.ecx.websocket.client.stomp;

import com.syncsort.dp.xsb.commons.XSBException;

public abstract class StompWebSocketException extends XSBException {

	private static final long serialVersionUID = 1L;

	public StompWebSocketException() {
		super();
	}

	public StompWebSocketException(String message, Throwable cause) {
		super(message, cause);
	}

	public StompWebSocketException(String message) {
		super(message);
	}

}
