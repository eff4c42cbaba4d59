/*
 * Spring-wired factory that accepts the "awsebs" storage type and builds SdkStorageProvider
 * instances from an endpoint and username/password data. The REST client factory and the msrest
 * retry and timeout settings are injected, and each new provider gets them with the timeouts
 * converted from seconds to milliseconds. Endpoints missing a host address, username or password
 * are rejected before any provider is built.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SdkStorageProviderFactory extends BaseStorageProviderFactory {

    /**
     * Public and mutable, so any code that adds to it changes what acceptsType accepts.
     */
    public static final Set<String> ACCEPT_TYPES = new HashSet<>();

    static {
        ACCEPT_TYPES.add("awsebs");
    }

    @Autowired
    private RestClientFactory restClientFactory;

    @Autowired
    @Value("${msrest.retries}")
    private Integer retries;

    @Autowired
    @Value("${msrest.retrytimeout}")
    private Integer retryTimeout;

    @Autowired
    @Value("${msrest.timeout}")
    private Integer timeout;

    private static final Logger logger = LoggerFactory.getLogger(SdkStorageProviderFactory.class);

    @Override
    public String getStorageType() {
        return "awsebs";
    }

    @Override
    public boolean acceptsType(String type) {
        // Lowercases the input first, so "AWSEBS" is accepted as well; null is rejected.
        return type != null && ACCEPT_TYPES.contains(type.toLowerCase());
    }

    @Override
    public StorageProviderFactoryDescription getDescription() {
        return new StorageProviderFactoryDescription("rest", "REST Storage SDK", "", new String[]{"REST Storage SDK"}, "1.0", null);
    }

    @Override
    public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) throws StorageConnectionException, AuthenticationDataNotSupportedException {
        // Reports missing data as unsupported authentication data, not as a connection failure.
        if (endpoint.getHostAddress() == null || authData.getUsername() == null || authData.getPassword() == null) {
            throw new AuthenticationDataNotSupportedException(null, null, "Missing host address, username or password", null);
        }
        
        // Seconds become milliseconds, so 30 turns into 30000; a missing setting stays null.
        // Values above 2147483 seconds overflow int.
        Integer timeoutInMilli = timeout != null ? timeout * 1000 : null;
        Integer retryTimeoutInMilli = retryTimeout != null ? retryTimeout * 1000 : null;
        logger.info(" timeoutInMilli :::: " + timeoutInMilli + " retryTimeoutInMilli " + retryTimeoutInMilli + " retries ::: " + retries);
        // Retries goes through unchanged as a count, while both timeouts are now in milliseconds.
        return new SdkStorageProvider(restClientFactory, endpoint, authData, timeoutInMilli, retries, retryTimeoutInMilli);
    }
}
