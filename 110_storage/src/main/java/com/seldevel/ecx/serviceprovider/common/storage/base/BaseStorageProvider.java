/*
 * Base storage provider whose client creation, client release, metadata lookup and storage server
 * creation each throw UnsupportedOperationException. Unlike the path-object bases, it has no
 * constructor or object type. A subclass overrides the operations its storage type offers.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;

public abstract class BaseStorageProvider implements StorageProvider {
    @Override
    public StorageClient createClient() throws StorageConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws unchecked even for release, so a caller pairing createClient with destroyClient needs
     * both overridden.
     */
    @Override
    public void destroyClient(StorageClient storageClient) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageMetadata getMetadata() throws StorageConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * The request argument is ignored until a subclass implements server creation.
     */
    @Override
    public StorageServer createStorageServer(StorageServerRequest params) throws StorageConnectionException {
        throw new UnsupportedOperationException();
    }
}
