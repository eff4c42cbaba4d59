/*
 * Fluent setters for client settings, each returning a ClientConfiguration so calls chain, with
 * done() handing back the owning StompWebSocketClient. The client reads these values through
 * ReadableClientConfiguration whenever connect builds a new underlying STOMP client.
 */
package com.seldevel.ecx.websocket.client.stomp.config;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Writable configuration properties for the STOMP WebSocket client.
 */
public interface ClientConfiguration {
	
	public ClientConfiguration addConnectionHeader(String name, String value);
	
	public ClientConfiguration setTrustStore(String path);
	
	public ClientConfiguration setTrustStorePassword(String password);
	
	public ClientConfiguration setSslContext(SSLContext context);
	
	public ClientConfiguration ignoreSslCertificates();
	
	public ClientConfiguration setConnectionTimeout(int length, TimeUnit units);
	
	public ClientConfiguration setSchedulerPoolSize(int size);
	
	public ClientConfiguration enableAutoReconnect();
	
	public StompWebSocketClient done();

}
