/*
 * Builds a fresh Spring WebSocketStompClient for each connection attempt. It uses a standard
 * JSR-356 WebSocket client over a container from WebSocketContainerFactory, optional user
 * properties, a Jackson JSON message converter and a newly initialised thread-pool scheduler sized
 * from the configuration.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

@Component
public class DefaultWebSockeStompClientFactory implements WebSocketStompClientFactory {

	private final WebSocketContainerFactory factory;
	
	@Autowired
	public DefaultWebSockeStompClientFactory(WebSocketContainerFactory factory) {
		this.factory = Objects.requireNonNull(factory);
	}
	
	@Override
	public WebSocketStompClient create(ReadableClientConfiguration config) {
		Objects.requireNonNull(config);
		StandardWebSocketClient client = new StandardWebSocketClient(factory.create());
		if (config.hasUserProperties()) {
			client.setUserProperties(config.getUserProperties());
		}
		WebSocketStompClient stompClient = new WebSocketStompClient(client);
		// Message payloads are converted to and from JSON with Jackson.
		stompClient.setMessageConverter(new MappingJackson2MessageConverter());
		ThreadPoolTaskScheduler scheduler = scheduler(config);
		// The task scheduler also drives STOMP heartbeats for this client.
		stompClient.setTaskScheduler(scheduler);
		return stompClient;
	}
	
	private static ThreadPoolTaskScheduler scheduler(ReadableClientConfiguration config) {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		scheduler.setPoolSize(config.getSchedulerPoolSize());
		// initialize starts the pool before use; because this is a ThreadPoolTaskScheduler, the
		// client's failure path shuts it down.
		scheduler.initialize();
		return scheduler;
	}

}
