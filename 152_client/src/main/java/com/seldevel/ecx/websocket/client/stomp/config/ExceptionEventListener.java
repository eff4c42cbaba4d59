/*
 * Callback invoked with an ExceptionEvent when STOMP frame handling throws.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

@FunctionalInterface
public interface ExceptionEventListener {
	
	void handle(ExceptionEvent event);

}
