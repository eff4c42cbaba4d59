/*
 * Callback invoked with a TransportErrorEvent when the socket transport fails.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

@FunctionalInterface
public interface TransportErrorEventListener {

	void handle(TransportErrorEvent event);
	
}
