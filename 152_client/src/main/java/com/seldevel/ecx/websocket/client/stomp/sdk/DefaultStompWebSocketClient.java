/*
 * Turns the fluent configuration into live STOMP sessions. connect builds a fresh Spring
 * WebSocketStompClient from the current settings, then hands it to one of two session factories
 * chosen by the auto-reconnect flag. Both factories connect with a
 * DefaultStompWebSocketSessionHandler that forwards events to registered listeners, wait up to the
 * configured timeout, enable automatic receipts and wrap the Spring session through
 * StompWebSocketSessionFactory. The reconnecting path also wraps the handler and returns an
 * AutoReconnectingStompWebSocketSession that receives the wrapped session once connected. Any
 * failure stops the STOMP client and its scheduler and rethrows as a
 * StompWebSocketConnectionException.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import com.seldevel.ecx.websocket.client.security.SslConfigurer;
import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;
import com.seldevel.ecx.websocket.client.stomp.StompWebSocketConnectionException;
import com.seldevel.ecx.websocket.client.stomp.config.ClientConfiguration;
import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventConfiguration;
import com.seldevel.ecx.websocket.client.stomp.sdk.config.DefaultClientConfiguration;
import com.seldevel.ecx.websocket.client.stomp.sdk.config.DefaultConnectionEventConfiguration;
import com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.AutoReconnectingStompWebSocketSessionHandler;
import com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session.AutoReconnectingStompWebSocketSession;
import com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session.ExistingSubscriptionFactory;
import com.seldevel.ecx.websocket.client.stomp.sdk.session.StompWebSocketSessionFactory;
import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.socket.messaging.WebSocketStompClient;

public class DefaultStompWebSocketClient implements StompWebSocketClient {

	private static final Logger logger = LoggerFactory.getLogger(DefaultStompWebSocketClient.class);

	private final StompWebSocketSessionFactory sessionFactory;
	private final WebSocketStompClientFactory clientFactory;
	/**
	 * Both configurations are built in the constructor and read again on every connect, so
	 * settings changed between calls apply to the next connection.
	 */
	private final ReadableClientConfiguration config;
	private final ReadableConnectionEventConfiguration eventConfig;
	private final ExistingSubscriptionFactory existingSubscriptionFactory;

	public DefaultStompWebSocketClient(
			StompWebSocketSessionFactory sessionFactory,
			WebSocketStompClientFactory clientFactory,
			SslConfigurer sslConfigurer,
			ExistingSubscriptionFactory existingSubscriptionFactory) {
		this.sessionFactory = Objects.requireNonNull(sessionFactory);
		this.clientFactory = Objects.requireNonNull(clientFactory);
		this.existingSubscriptionFactory = Objects.requireNonNull(existingSubscriptionFactory);
		// The configurations receive this client as a back reference, and the SslConfigurer goes
		// only to the client configuration.
		this.config = new DefaultClientConfiguration(this, sslConfigurer);
		this.eventConfig = new DefaultConnectionEventConfiguration(this);
	}
	
	@Override
	public ClientConfiguration configuration() {
		return config;
	}

	@Override
	public ConnectionEventConfiguration connectionEventHandlers() {
		return eventConfig;
	}

	@Override
	public StompWebSocketSession connect(String url) throws StompWebSocketConnectionException {
		// The session strategy is chosen per call, so enabling auto-reconnect affects later
		// connections.
		return connect(url, sessionFactory());
	}
	
	/**
	 * Returns a new inner factory each time; both inner classes are non-static and read config and
	 * sessionFactory from this client.
	 */
	private SessionFactory sessionFactory() {
		if (config.isAutoReconnectEnabled()) {
			return new AutoReconnectingSessionFactory();
		}
		return new DefaultSessionFactory();
	}
	
	/**
	 * Creates the STOMP client first so it can be torn down if session creation fails. If
	 * clientFactory.create itself throws, stompClient stays null and stopClient returns without
	 * doing anything.
	 */
	private StompWebSocketSession connect(String url, SessionFactory sessionFactory) {
		WebSocketStompClient stompClient = null;
		try {
			stompClient = clientFactory.create(config);
			return sessionFactory.create(url, stompClient);
		} catch (Exception e) {
			// Stops the client before wrapping the error so that a failed attempt does not leave a
			// running client or scheduler behind.
			stopClient(stompClient);
			throw new StompWebSocketConnectionException(e);
		}
	}
	
	/**
	 * Shuts down the scheduler only when it is a ThreadPoolTaskScheduler, which is the type
	 * DefaultWebSockeStompClientFactory installs; other scheduler types are not shut down here.
	 */
	private static void stopClient(WebSocketStompClient client) {
		if (client == null) {
			return;
		}
		client.stop();
		if (client.getTaskScheduler() instanceof ThreadPoolTaskScheduler) {
			((ThreadPoolTaskScheduler) client.getTaskScheduler()).shutdown();
		}
	}
	
	/**
	 * Builds a fresh handler per connection attempt. It asks eventConfig for listeners at each
	 * event rather than copying them now.
	 */
	private StompSessionHandler defaultSessionHandler() {
		return new DefaultStompWebSocketSessionHandler(eventConfig, sessionFactory);
	}
	
	/**
	 * Strategy that turns a STOMP client and URL into a session. Its throws Exception clause lets
	 * timeouts, interruptions and execution failures reach connect, where they are wrapped.
	 */
	private interface SessionFactory {
		
		StompWebSocketSession create(String url, WebSocketStompClient client) throws Exception;
		
	}
	
	private final class DefaultSessionFactory implements SessionFactory {

		@Override
		public StompWebSocketSession create(String url, WebSocketStompClient client) throws Exception {
			ListenableFuture<StompSession> future = createSession(client, url);
			StompSession stompSession;
			try {
				// Blocks for at most the configured timeout; for example, 30 and SECONDS waits up
				// to 30 seconds before a TimeoutException.
				stompSession = future.get(config.getTimeout(), config.getTimeoutUnits());
			} catch (Exception e) {
				// Requests cancellation of the pending connect so it does not finish after the
				// caller has given up; the original exception is then rethrown unchanged.
				future.cancel(true);
				throw e;
			}
			// Makes Spring add a receipt header to frames this session sends, so acknowledgements
			// can be tracked.
			stompSession.setAutoReceipt(true);
			// Wraps the Spring session in this library's session type; the handler separately
			// wraps the same Spring session for each event.
			StompWebSocketSession session = sessionFactory.create(stompSession);
			logger.info("Created session connected to " + url + ".");
			return session;
		}
		
		private ListenableFuture<StompSession> createSession(
				WebSocketStompClient client,
				String url) throws Exception {
			StompSessionHandler handler = defaultSessionHandler();
			// Handshake headers are sent only when any were added; otherwise the overload without
			// headers is used.
			if (config.hasHeaders()) {
				return client.connect(url, config.getHeaders(), handler);
			}
			return client.connect(url, handler);
		}

	}
	
	private final class AutoReconnectingSessionFactory implements SessionFactory {

		@Override
		public StompWebSocketSession create(String url, WebSocketStompClient client) throws Exception {
			// The reconnecting session is created before connecting because the reconnecting
			// handler is given it from the start.
			AutoReconnectingStompWebSocketSession reconnectingSession = new AutoReconnectingStompWebSocketSession(
					existingSubscriptionFactory);
			ListenableFuture<StompSession> future = createSessionWithReconnection(reconnectingSession, client, url);
			StompSession stompSession;
			try {
				stompSession = future.get(
						config.getTimeout(),
						config.getTimeoutUnits());
			} catch (Exception e) {
				future.cancel(true);
				throw e;
			}
			stompSession.setAutoReceipt(true);
			// The inner session is attached only after the first connection succeeds, and callers
			// receive the reconnecting wrapper rather than the inner session.
			StompWebSocketSession session = sessionFactory.create(stompSession);
			reconnectingSession.setSession(session);
			logger.info("Created auto-reconnecting session connected to " + url + ".");
			return reconnectingSession;
		}
		
		private ListenableFuture<StompSession> createSessionWithReconnection(
				AutoReconnectingStompWebSocketSession session,
				WebSocketStompClient client,
				String url) throws Exception {
			StompSessionHandler handler = defaultSessionHandler();
			// Combines the URL, this outer client, the reconnecting session and the default
			// handler into the handler actually passed to connect.
			AutoReconnectingStompWebSocketSessionHandler reconnectingHandler = new AutoReconnectingStompWebSocketSessionHandler(
					url,
					DefaultStompWebSocketClient.this,
					session,
					handler);
			if (config.hasHeaders()) {
				return client.connect(url, config.getHeaders(), reconnectingHandler);
			}
			return client.connect(url, reconnectingHandler);
		}
		
	}

}
