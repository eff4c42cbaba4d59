/*
 * Adapts a Spring Receiptable to MessageCallback. Receipt tasks run when the server's receipt for
 * the frame arrives, and receipt-lost tasks run when it does not. Both methods return this for
 * chaining.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import com.seldevel.ecx.websocket.client.stomp.session.MessageCallback;

import java.util.Objects;

import org.springframework.messaging.simp.stomp.StompSession;

public class ReceiptableMessageCallback implements MessageCallback {
    private final StompSession.Receiptable receiptable;

    public ReceiptableMessageCallback(StompSession.Receiptable receiptable) {
        this.receiptable = Objects.requireNonNull(receiptable);
    }

    @Override
    public MessageCallback onReceived(Runnable callback) {
        Objects.requireNonNull(callback);
        // Each call adds another task, so several callbacks can be registered.
        this.receiptable.addReceiptTask(callback);
        return this;
    }

    @Override
    public MessageCallback onFailed(Runnable callback) {
        Objects.requireNonNull(callback);
        this.receiptable.addReceiptLostTask(callback);
        return this;
    }
}
