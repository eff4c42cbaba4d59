/*
 * Storage client for an SDK connection that stores the fetched storage info as a client property
 * and fills system info with fixed values.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.StorageInfo;

public class SdkStorageClient extends StorageClient {

    public final String PROPERTY_STORAGE_INFO = "STORAGE_INFO";

    public SdkStorageClient(Connection connection, StorageInfo storageInfo) throws StorageConnectionException {
        super(connection);
        // The info is kept under the STORAGE_INFO key so code holding only this client can read it
        // back.
        this.addProperty(PROPERTY_STORAGE_INFO, storageInfo);
        this.setSystemInfo(getSystemInfo(storageInfo));
    }

    /**
     * Builds system info without reading the argument: the version is the literal text "version"
     * and the status is always INITIALIZED.
     */
    public static StorageSystemInfo getSystemInfo(StorageInfo storageInfo) {
        StorageSystemInfo ssi = new StorageSystemInfo();
        ssi.setVersion("version");
        ssi.setInitalizedStatus(Storage.Status.INITIALIZED.toString());
        return ssi;
    }

}
