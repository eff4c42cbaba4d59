/*
 * Registers listeners for exceptions, transport errors and successful connections, with each
 * method returning a configuration for chaining and done() returning the client.
 * DefaultStompWebSocketSessionHandler reads the registered lists when events fire.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;

/**
 * Writable configuration properties for STOMP WebSocket connection events.
 */
public interface ConnectionEventConfiguration {
	
	public ConnectionEventConfiguration onException(ExceptionEventListener listener);
	
	public ConnectionEventConfiguration onTransportError(TransportErrorEventListener listener);
	
	public ConnectionEventConfiguration onConnection(ConnectionEventListener listener);
	
	public StompWebSocketClient done();

}
