/*
 * Hands out StompWebSocketClient instances through its single method client().
 */
package com.seldevel.ecx.websocket.client.stomp;

public interface StompWebSocketClientFactory {

	StompWebSocketClient client();

}
