/*
 * Supplies the JSR-356 WebSocketContainer that each new StandardWebSocketClient is built on.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk;

import javax.websocket.WebSocketContainer;

public interface WebSocketContainerFactory {

	WebSocketContainer create();

}
