/*
 * This Spring component, registered under the bean name clientFactory, holds the shared
 * collaborators and builds a new DefaultStompWebSocketClient from them on every client() call.
 * Each client constructs its own configuration and listener registrations, so clients from this
 * factory do not share settings.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import com.seldevel.ecx.websocket.client.security.SslConfigurer;
import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;
import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClientFactory;
import com.seldevel.ecx.websocket.client.stomp.sdk.reconnect.session.ExistingSubscriptionFactory;
import com.seldevel.ecx.websocket.client.stomp.sdk.session.StompWebSocketSessionFactory;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("clientFactory")
public class DefaultStompWebSocketClientFactory implements StompWebSocketClientFactory {
	
	private final StompWebSocketSessionFactory sessionFactory;
	private final WebSocketStompClientFactory clientFactory;
	private final ExistingSubscriptionFactory existingSubscriptionFactory;
	private final SslConfigurer sslConfigurer;
	
	@Autowired
	public DefaultStompWebSocketClientFactory(
			StompWebSocketSessionFactory sessionFactory,
			WebSocketStompClientFactory clientFactory,
			SslConfigurer sslConfigurer,
			ExistingSubscriptionFactory existingSubscriptionFactory) {
		this.sessionFactory = Objects.requireNonNull(sessionFactory);
		this.clientFactory = Objects.requireNonNull(clientFactory);
		// Unlike the client's constructor, this checks sslConfigurer for null, so clients made
		// here always receive one.
		this.sslConfigurer = Objects.requireNonNull(sslConfigurer);
		this.existingSubscriptionFactory = Objects.requireNonNull(existingSubscriptionFactory);
	}

	@Override
	public StompWebSocketClient client() {
		// Returns a new client every time; callers keep the returned instance to configure it and
		// connect.
		return new DefaultStompWebSocketClient(
				sessionFactory,
				clientFactory,
				sslConfigurer,
				existingSubscriptionFactory);
	}

}
