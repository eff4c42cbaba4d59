package com.seldevel.ecx.websocket.client.stomp.tomcat;

import com.seldevel.ecx.websocket.client.stomp.sdk.WebSocketContainerFactory;

import javax.websocket.WebSocketContainer;

import org.apache.tomcat.websocket.WsWebSocketContainer;
import org.springframework.stereotype.Component;

/**
 * Factory for {@link WebSocketContainer}'s based on Tomcat where the
 * initiated container have increased text message buffer size to 1MB.
 * </p>
 *
 */
@Component
public class TomcatWebSocketContainerFactory implements WebSocketContainerFactory
{
    /**
     * 1024 * 1024 = 1,048,576 bytes. Larger text messages exceed the buffer that sessions take by
     * default.
     */
    private static final int MAX_TEXT_MESSAGE_BUFFER_SIZE = 1024 * 1024;

    @Override
    public WebSocketContainer create()
    {
        // Each call builds a new container, so this setting never leaks into containers created
        // elsewhere.
        WsWebSocketContainer webSocketContainer = new WsWebSocketContainer();
        // This sets only the default; a session can still set its own limit.
        webSocketContainer.setDefaultMaxTextMessageBufferSize(MAX_TEXT_MESSAGE_BUFFER_SIZE);
        return webSocketContainer;
    }
}
