/*
 * Callback invoked with a ConnectionEvent after a STOMP connection succeeds.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

@FunctionalInterface
public interface ConnectionEventListener {

	void handle(ConnectionEvent event);

}
