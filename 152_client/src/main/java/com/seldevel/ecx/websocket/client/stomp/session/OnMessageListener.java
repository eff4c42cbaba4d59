/*
 * Callback that receives only the converted payload of each subscribed message.
 */
package com.seldevel.ecx.websocket.client.stomp.session;

@FunctionalInterface
public interface OnMessageListener<T> {
    void onMessage(T responseMessage);
}
