/*
 * Spring component that wraps each given StompSession in a DefaultStompWebSocketSession, all
 * sharing one injected subscription factory.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.session;

import com.seldevel.ecx.websocket.client.stomp.session.StompWebSocketSession;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.stereotype.Component;

@Component
public class DefaultStompWebSocketSessionFactory implements StompWebSocketSessionFactory {

    /**
     * The field has the concrete factory type, so Spring injects that component bean, even though
     * the session needs only the interface.
     */
    private final DefaultNotifiableSubscriptionFactory factory;

    @Autowired
    public DefaultStompWebSocketSessionFactory(DefaultNotifiableSubscriptionFactory factory) {
        this.factory = Objects.requireNonNull(factory);
    }

    @Override
    public StompWebSocketSession create(StompSession session) {
        Objects.requireNonNull(session);
        return new DefaultStompWebSocketSession(session, factory);
    }
}
