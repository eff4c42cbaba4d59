/*
 * Base provider factory that decides whether it handles a storage type by comparing with
 * getStorageType, which a subclass supplies. Both provider-building methods reject their
 * credentials with AuthenticationDataNotSupportedException. A subclass overrides the one that
 * matches the authentication data its storage accepts.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.auth.PrivateKeyAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;

public abstract class BaseStorageProviderFactory implements StorageProviderFactory {
    /**
     * Case-insensitive comparison: with getStorageType returning "storage", "STORAGE" is accepted;
     * a null type is rejected before equalsIgnoreCase is called.
     */
    @Override
    public boolean acceptsType(String type) {
        return type != null && type.equalsIgnoreCase(getStorageType());
    }

    /**
     * Rejects username/password credentials by default, passing them into the exception; it throws
     * a checked, declared exception, unlike the other bases' unchecked defaults.
     */
    @Override
    public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) throws StorageConnectionException, AuthenticationDataNotSupportedException {
        throw new AuthenticationDataNotSupportedException(authData);
    }

    /**
     * The same rejection for private-key credentials; overriding one method leaves the other still
     * throwing.
     */
    @Override
    public StorageProvider getStorageProvider(StorageEndpointDescriptor endpoint, PrivateKeyAuthenticationData authData) throws StorageConnectionException, AuthenticationDataNotSupportedException {
        throw new AuthenticationDataNotSupportedException(authData);
    }
}
