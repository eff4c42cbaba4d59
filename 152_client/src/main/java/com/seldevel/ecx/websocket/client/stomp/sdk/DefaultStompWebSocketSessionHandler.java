/*
 * Bridges Spring's STOMP session callbacks to this library's listeners. On an exception, a
 * transport error or a completed connection, it wraps the Spring session, builds the matching
 * event and passes it to each listener registered for that kind, in list order. Other callbacks
 * keep StompSessionHandlerAdapter's default behaviour. The listener lists are fetched from the
 * event configuration at the moment each callback fires.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEvent;
import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventListener;
import com.seldevel.ecx.websocket.client.stomp.config.ExceptionEvent;
import com.seldevel.ecx.websocket.client.stomp.config.ExceptionEventListener;
import com.seldevel.ecx.websocket.client.stomp.config.TransportErrorEvent;
import com.seldevel.ecx.websocket.client.stomp.config.TransportErrorEventListener;
import com.seldevel.ecx.websocket.client.stomp.sdk.session.StompWebSocketSessionFactory;
import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import java.util.Objects;

import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;

public class DefaultStompWebSocketSessionHandler extends StompSessionHandlerAdapter {

	private final ReadableConnectionEventConfiguration config;
	private final StompWebSocketSessionFactory factory;

	public DefaultStompWebSocketSessionHandler(
			ReadableConnectionEventConfiguration config,
			StompWebSocketSessionFactory factory) {
		this.config = Objects.requireNonNull(config);
		this.factory = Objects.requireNonNull(factory);
	}
	
	@Override
	public void handleException(
			StompSession session,
			StompCommand command,
			StompHeaders headers,
			byte[] payload,
			Throwable exception) {
		// Each callback creates a new wrapper from the same Spring session, so events from one
		// connection may carry different wrapper objects.
		StompWebSocketSession stompSession = factory.create(session);
		ExceptionEvent event = new ExceptionEvent(stompSession, command, headers, payload, exception);
		// Listeners run one after another on the calling thread; if one throws, later listeners
		// are not called for this event.
		for (ExceptionEventListener listener : config.getExceptionListeners()) {
			listener.handle(event);
		}
	}
	
	@Override
	public void handleTransportError(StompSession session, Throwable exception) {
		StompWebSocketSession stompSession = factory.create(session);
		TransportErrorEvent event = new TransportErrorEvent(stompSession, exception);
		for (TransportErrorEventListener listeners : config.getTransportErrorListeners()) {
			listeners.handle(event);
		}
	}
	
	@Override
	public void afterConnected(StompSession session, StompHeaders connectedHeaders) {
		// connectedHeaders are the headers of the server's CONNECTED frame.
		StompWebSocketSession stompSession = factory.create(session);
		ConnectionEvent event = new ConnectionEvent(stompSession, connectedHeaders);
		for (ConnectionEventListener listeners : config.getConnectionListeners()) {
			listeners.handle(event);
		}
	}

}
