/*
 * Read side of ConnectionEventConfiguration, exposing the registered listeners of each kind as
 * lists. DefaultStompWebSocketSessionHandler iterates these lists in order every time the matching
 * event fires.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventConfiguration;
import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventListener;
import com.seldevel.ecx.websocket.client.stomp.config.ExceptionEventListener;
import com.seldevel.ecx.websocket.client.stomp.config.TransportErrorEventListener;

import java.util.List;

public interface ReadableConnectionEventConfiguration extends ConnectionEventConfiguration {
	
	List<ExceptionEventListener> getExceptionListeners();
	
	List<TransportErrorEventListener> getTransportErrorListeners();
	
	List<ConnectionEventListener> getConnectionListeners();

}
