/*
 * Collects the settings a STOMP WebSocket client uses to connect: handshake headers, SSL user
 * properties, connection timeout, scheduler pool size and an auto-reconnect flag. Setters return
 * the same object, so calls can be chained, and done() hands back the client given to the
 * constructor. The getters expose the collected values to whatever builds the connection. The
 * headers map and property map are returned as the live instances, not copies.
 */
package com.seldevel.ecx.websocket.client.stomp.sdk.config;

import com.seldevel.ecx.websocket.client.security.SslConfigurer;
import com.seldevel.ecx.websocket.client.stomp.StompWebSocketClient;
import com.seldevel.ecx.websocket.client.stomp.config.ClientConfiguration;
import com.seldevel.ecx.websocket.client.stomp.sdk.ReadableClientConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.WebSocketHttpHeaders;

public class DefaultClientConfiguration implements ReadableClientConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(DefaultClientConfiguration.class);

    private final StompWebSocketClient client;
    private final SslConfigurer sslConfigurer;

    /**
     * Headers for the connection handshake; add appends, so adding the same key twice keeps both
     * values.
     */
    private final WebSocketHttpHeaders headers;

    /**
     * Keyed by Tomcat WebSocket client SSL property names; values are Strings for the trust store
     * settings and an SSLContext for the context.
     */
    private final Map<String, Object> userProperties;

    /**
     * Read together with timeoutUnits; with no setter call they hold 10 and SECONDS from Defaults.
     */
    private int timeout;
    private TimeUnit timeoutUnits;

    private int schedulerPoolSize;

    private boolean autoReconnect;

    /**
     * Starts from Defaults with auto-reconnect off; a null client or sslConfigurer throws
     * NullPointerException at construction.
     */
    public DefaultClientConfiguration(StompWebSocketClient client, SslConfigurer sslConfigurer) {

        super();

        headers = new WebSocketHttpHeaders();
        userProperties = new HashMap<String, Object>();

        timeout = Defaults.TIMEOUT;
        timeoutUnits = Defaults.TIMEOUT_UNITS;

        schedulerPoolSize = Defaults.SCHEDULER_POOL_SIZE;

        autoReconnect = false;

        this.client = Objects.requireNonNull(client);
        this.sslConfigurer = Objects.requireNonNull(sslConfigurer);
    }

    @Override
    public ClientConfiguration addConnectionHeader(String key, String value) {
        headers.add(key, value);
        return this;
    }

    @Override
    public ClientConfiguration setTrustStore(String trustStore) {

        // A null is logged and ignored rather than stored, so any earlier value stays in place;
        // the password and context setters behave the same way.
        if (trustStore == null) {
            logger.warn("Cannot set trust store to null...skipping.");
            return this;
        }

        userProperties.put("org.apache.tomcat.websocket.SSL_TRUSTSTORE", trustStore);
        return this;
    }

    @Override
    public ClientConfiguration setTrustStorePassword(String password) {

        if (password == null) {
            logger.warn("Cannot set trust store password to null...skipping.");
            return this;
        }

        userProperties.put("org.apache.tomcat.websocket.SSL_TRUSTSTORE_PWD", password);
        return this;
    }

    @Override
    public ClientConfiguration setSslContext(SSLContext context) {

        if (context == null) {
            logger.warn("Cannot set SSL context to null...skipping.");
            return this;
        }

        userProperties.put("org.apache.tomcat.websocket.SSL_CONTEXT", context);
        return this;
    }

    @Override
    public ClientConfiguration ignoreSslCertificates() {

        // Any exception from building the context is logged and the configuration is left
        // unchanged. Going through setSslContext means a null context is also skipped, and a
        // context set here replaces any earlier one under the same key.
        try {

            SSLContext context = sslConfigurer.certificateIgnoringContext();

            return setSslContext(context);

        } catch (Exception e) {

            logger.error("Could not create SSL context to ignore SSL certificates.", e);
            return this;
        }
    }

    @Override
    public ClientConfiguration setConnectionTimeout(int timeout, TimeUnit units) {

        // Stored as given, with no range check; a zero timeout or a null unit is kept unchanged.
        this.timeout = timeout;
        this.timeoutUnits = units;

        return this;
    }

    @Override
    public ClientConfiguration setSchedulerPoolSize(int poolSize) {

        this.schedulerPoolSize = poolSize;

        return this;
    }

    @Override
    public ClientConfiguration enableAutoReconnect() {

        autoReconnect = true;

        return this;
    }

    /**
     * Ends the configuration chain by returning the client passed to the constructor, so the
     * caller can continue calling on it.
     */
    @Override
    public StompWebSocketClient done() {
        return client;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public TimeUnit getTimeoutUnits() {
        return timeoutUnits;
    }

    @Override
    public int getSchedulerPoolSize() {
        return schedulerPoolSize;
    }

    @Override
    public WebSocketHttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public boolean hasHeaders() {
        return !headers.isEmpty();
    }

    @Override
    public Map<String, Object> getUserProperties() {
        return userProperties;
    }

    @Override
    public boolean hasUserProperties() {
        return !userProperties.isEmpty();
    }

    @Override
    public boolean isAutoReconnectEnabled() {
        return autoReconnect;
    }

    /**
     * Initial values used by the constructor: a 10-second timeout and a scheduler pool of 2.
     */
    static final class Defaults {

        private Defaults() {};

        public static final int TIMEOUT = 10;
        public static final TimeUnit TIMEOUT_UNITS = TimeUnit.SECONDS;

        public static final int SCHEDULER_POOL_SIZE = 2;
    }
}
