package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import com.seldevel.ecx.websocket.client.stomp.session.Subscription;

import org.springframework.messaging.simp.stomp.StompHeaders;

/**
 * The caller-facing subscription, plus hooks this package uses to feed received frames into it.
 */
public interface NotifiableSubscription<T> extends Subscription<T>, FrameHandlerFactory {
    /**
     * Notifies the subscription of a received message.
     *
     * @param headers Response headers of the received message
     * @param message Response message
     */
    void notify(StompHeaders headers, T message);
}
