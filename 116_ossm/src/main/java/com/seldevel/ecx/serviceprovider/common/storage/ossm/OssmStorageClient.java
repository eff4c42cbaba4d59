/*
 * Wraps an OSSM Connection as a StorageClient. During construction it attaches a StorageSystemInfo
 * from the static getSystemInfo, which fills in a fixed version text and the INITIALIZED status.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;

public class OssmStorageClient extends StorageClient {

    public final String PROPERTY_STORAGE_INFO = "STORAGE_INFO";

    public OssmStorageClient(Connection connection) throws StorageConnectionException {
        // The superclass takes the connection first; if it throws StorageConnectionException, the
        // system info is never set.
        super(connection);
        setSystemInfo(getSystemInfo(0));
    }

    public static StorageSystemInfo getSystemInfo(int foo) {
        StorageSystemInfo ssi = new StorageSystemInfo();
        ssi.setVersion("version");
        ssi.setInitalizedStatus(Storage.Status.INITIALIZED.toString());
        return ssi;
    }
}
