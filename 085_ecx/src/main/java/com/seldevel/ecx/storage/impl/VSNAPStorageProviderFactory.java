/*
 * Supplies Vsnap storage providers: it reports the type name "Vsnap", matches requested type
 * strings against it ignoring case, and builds each VsnapStorageProvider from an endpoint, the
 * username and password, and one REST client that Spring injects into the factory. Injection must
 * finish before createStorageProvider is called, or the providers get a null client.
 */
package com.seldevel.ecx.storage.impl;

import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.VsnapStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.VsnapStorageRestClient;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VSNAPStorageProviderFactory extends BaseStorageProviderFactory {

    private static final Logger logger = LoggerFactory.getLogger(VSNAPStorageProviderFactory.class);
    private static final String RESOURCE_TYPE = "Vsnap";

    /**
     * The one injected client is handed to every provider this factory creates, so they all share
     * it.
     */
    @Autowired
    private VsnapStorageRestClient storageRestClient;

    /**
     * Logs the autowired storageRestClient instance
     */
    @PostConstruct
    public void init() {
        logger.info(String.format("PostConstruct storageRestClient: %s", storageRestClient));
    }

    @Override
    public String getStorageType() {
        return RESOURCE_TYPE;
    }

    @Override
    public boolean acceptsType(String type) {
        // Null-safe, so a null type returns false; acceptsResourceType below gives the same
        // answers by calling equalsIgnoreCase on the constant.
        return type != null && type.equalsIgnoreCase(RESOURCE_TYPE);

    }

    public boolean acceptsResourceType(String type) {
        return RESOURCE_TYPE.equalsIgnoreCase(type);
    }

    @Override
    public StorageProviderFactoryDescription getDescription() {
        return new StorageProviderFactoryDescription(
                RESOURCE_TYPE,
                "Vsnap storage",
                RESOURCE_TYPE,
                new String[]{"Vsnap Storage"},
                "1.0",
                null);
    }

    @Override
    public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) throws AuthenticationDataNotSupportedException {
        // Only null is rejected, so an empty host, username or password still builds a provider; a
        // null endpoint or authData throws NullPointerException here rather than the declared
        // exception.
        if (endpoint.getHostAddress() != null && authData.getUsername() != null && authData.getPassword() != null) {
            return new VsnapStorageProvider(endpoint, authData, storageRestClient);
        } else {
            throw new AuthenticationDataNotSupportedException(null, null, "Missing host ip or usrname or password", null);
        }
    }

}
