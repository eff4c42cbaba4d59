package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.auth.PrivateKeyAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;

/**
 * Interface which needs to be implemented by service providers to create a
 * StorageProvider object.
 */
public interface StorageProviderFactory {

    /**
     * Interface fields are implicitly final, so this is a constant shared by every factory.
     */
    public static String NAME_PROPERTY = "com.seldevel.ecx.serviceprovider.common.storage.name";

    /**
     * Reports whether this factory handles the given storage type string.
     */
    boolean acceptsType(String storageType);

    /**
     * @see StorageProviderFactoryDescription
     */
    StorageProviderFactoryDescription getDescription();

    /**
     * Creates the provider for the storage.
     *
     * @throws AuthenticationDataNotSupportedException
     * @throws StorageConnectionException
     */
    StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint,
                                          UsernamePasswordAuthenticationData authData)
            throws StorageConnectionException, AuthenticationDataNotSupportedException;

    /**
     * Key-based counterpart of createStorageProvider. Both may reject authentication data they do
     * not handle with AuthenticationDataNotSupportedException.
     */
    StorageProvider getStorageProvider(StorageEndpointDescriptor endpoint, PrivateKeyAuthenticationData authData)
            throws StorageConnectionException, AuthenticationDataNotSupportedException;

    /**
     * Storage Type of this factory
     */
    String getStorageType();

    /**
     * Auth scheme such as KEY, PASSWORD etc. When you return null, it's PASSWORD by default. 
     * <p>
     * When key type is KEY, framework will not do some processing related to password for keys.
     * <p>
     * You should implement supports().getStorageKeys() when this returns key type KEY.
     */
    default String getKeyType() {
        // With this default, a factory that does not override it gets PASSWORD handling, so
        // override it in any factory that uses keys.
        return null;
    }
}
