/*
 * Supplies the STOMP frame handler that is passed to StompSession.subscribe.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import org.springframework.messaging.simp.stomp.StompFrameHandler;

public interface FrameHandlerFactory {
    StompFrameHandler createFrameHandler();
}
