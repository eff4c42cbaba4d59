package com.seldevel.ecx.catalogmanager.config;

import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP over WebSocket for the catalog manager: clients connect at /catalogmanager and subscribe to
 * /topic/catalogmanagerprogress, where SystemHelper sends what a backup or restore script prints.
 * Defined in Beans.xml (not a @Configuration) so that only the catalog manager program loads it.
 */
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

	@Override
	public void configureMessageBroker(MessageBrokerRegistry registry) {
		registry.enableSimpleBroker("/topic");
	}

	@Override
	public void registerStompEndpoints(StompEndpointRegistry registry) {
		// the controller answers any origin (@CrossOrigin); so does its progress endpoint
		registry.addEndpoint("/catalogmanager").setAllowedOriginPatterns("*");
	}
}
