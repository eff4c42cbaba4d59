/*
 * Carries the context of a STOMP handling exception: the wrapped session, the command and headers
 * of the frame involved, its raw payload bytes and the thrown exception.
 * DefaultStompWebSocketSessionHandler builds one per handleException call and gives it to each
 * exception listener.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;

/**
 * Information about an exception thrown from inside STOMP.
 */
public class ExceptionEvent {

	private final StompWebSocketSession session;
	private final StompCommand command;
	private final StompHeaders headers;
	/**
	 * The payload array is stored and returned as is, without copying, so every listener sees the
	 * same bytes.
	 */
	private final byte[] message;
	private final Throwable exception;
	
	public ExceptionEvent(
			StompWebSocketSession session,
			StompCommand command,
			StompHeaders headers,
			byte[] message,
			Throwable exception) {
		this.session = session;
		this.command = command;
		this.headers = headers;
		this.message = message;
		this.exception = exception;
	}
	
	public StompWebSocketSession getSession() {
		return session;
	}

	public StompCommand getCommand() {
		return command;
	}
	
	public StompHeaders getHeaders() {
		return headers;
	}
	
	public byte[] getMessage() {
		return message;
	}
	
	public Throwable getException() {
		return exception;
	}
	
}
