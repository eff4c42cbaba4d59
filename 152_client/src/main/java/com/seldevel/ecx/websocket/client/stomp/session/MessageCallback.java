/*
 * Chainable registration of tasks that run when a sent message's receipt arrives or is lost.
 */
package com.seldevel.ecx.websocket.client.stomp.session;

public interface MessageCallback {
    MessageCallback onReceived(Runnable callback);

    MessageCallback onFailed(Runnable callback);
}
