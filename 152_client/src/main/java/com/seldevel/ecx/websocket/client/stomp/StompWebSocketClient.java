/*
 * This is the client contract: configuration() and connectionEventHandlers() expose fluent
 * builders, and connect(url) opens a session or throws a connection exception.
 */
package com.seldevel.ecx.websocket.client.stomp;

import com.seldevel.ecx.websocket.client.stomp.config.ClientConfiguration;
import com.seldevel.ecx.websocket.client.stomp.config.ConnectionEventConfiguration;
import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

public interface StompWebSocketClient {

	ClientConfiguration configuration();

	ConnectionEventConfiguration connectionEventHandlers();

	StompWebSocketSession connect(String url) throws StompWebSocketConnectionException;

}
