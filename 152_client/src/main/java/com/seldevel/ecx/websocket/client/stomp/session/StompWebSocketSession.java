package com.seldevel.ecx.websocket.client.stomp.session;

import java.io.Closeable;

import org.springframework.messaging.simp.stomp.StompHeaders;

/**
 * Represents a wrapper around Spring's StompSession that is simpler and more idiomatic to use.
 */
public interface StompWebSocketSession extends Closeable {
    <T> MessageCallback send(String destination, T message);
    <T> MessageCallback send(StompHeaders headers, T message);

    <T> Subscription<T> subscribe(String destination, Class<T> messageType);
    <T> Subscription<T> subscribe(StompHeaders headers, Class<T> messageType);

    /**
     * Redeclared without throws IOException, so try-with-resources needs no checked exception
     * handling.
     */
    @Override
    void close();
}
