/*
 * Read side of ClientConfiguration, used inside the client to pull the timeout, scheduler pool
 * size, handshake headers, user properties and auto-reconnect flag. The has methods let callers
 * skip optional settings.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import com.seldevel.ecx.websocket.client.stomp.config.ClientConfiguration;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.web.socket.WebSocketHttpHeaders;

public interface ReadableClientConfiguration extends ClientConfiguration {
	
	public int getTimeout();
	
	public TimeUnit getTimeoutUnits();
	
	public int getSchedulerPoolSize();
	
	public WebSocketHttpHeaders getHeaders();
	
	public boolean hasHeaders();
	
	public Map<String, Object> getUserProperties();
	
	public boolean hasUserProperties();

	public boolean isAutoReconnectEnabled();
	
}
