/*
 * Registers listeners for exceptions, transport errors and connection events on a STOMP WebSocket
 * client through chained calls, and exposes them as lists for whatever dispatches those events.
 * Each on* method rejects null with NullPointerException and appends to its list. done() returns
 * the client so the chain can continue there.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.config;

import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;
import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventConfiguration;
import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventListener;
import com.seldevel.ecx.websocket.client.stomp.config.ExceptionEventListener;
import com.seldevel.ecx.websocket.client.stomp.config.TransportErrorEventListener;
import com.seldevel.ecx.websocket.client.stomp.sdk.ReadableConnectionEventConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DefaultConnectionEventConfiguration implements ReadableConnectionEventConfiguration {

    private final StompWebSocketClient client;

    /**
     * Listeners are kept in registration order and duplicates are not filtered, so a listener
     * added twice appears twice.
     */
    private final List<ExceptionEventListener> exceptionListeners;
    private final List<TransportErrorEventListener> transportErrorListeners;
    private final List<ConnectionEventListener> connectionListeners;

    public DefaultConnectionEventConfiguration(StompWebSocketClient client) {

        this.client = Objects.requireNonNull(client);

        exceptionListeners = new ArrayList<>();
        transportErrorListeners = new ArrayList<>();
        connectionListeners = new ArrayList<>();
    }

    @Override
    public ConnectionEventConfiguration onException(ExceptionEventListener listener) {

        Objects.requireNonNull(listener);

        exceptionListeners.add(listener);
        return this;
    }

    @Override
    public ConnectionEventConfiguration onTransportError(TransportErrorEventListener listener) {

        Objects.requireNonNull(listener);

        transportErrorListeners.add(listener);
        return this;
    }

    @Override
    public ConnectionEventConfiguration onConnection(ConnectionEventListener listener) {

        Objects.requireNonNull(listener);

        connectionListeners.add(listener);
        return this;
    }

    @Override
    public StompWebSocketClient done() {
        return client;
    }

    /**
     * Returns the live list, so changes made by a caller are seen by this configuration.
     */
    @Override
    public List<ExceptionEventListener> getExceptionListeners() {
        return exceptionListeners;
    }

    @Override
    public List<TransportErrorEventListener> getTransportErrorListeners() {
        return transportErrorListeners;
    }

    @Override
    public List<ConnectionEventListener> getConnectionListeners() {
        return connectionListeners;
    }
}
