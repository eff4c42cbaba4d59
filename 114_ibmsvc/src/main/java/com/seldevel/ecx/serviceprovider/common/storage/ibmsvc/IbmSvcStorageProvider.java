/*
 * Serves one IBM SVC endpoint, with its connection parameters built once in the constructor from
 * the host address, username and password. connect turns a failed connection into a
 * StorageConnectionException. createClient and getMetadata each open a fresh connection and read
 * the system info. createClient leaves the connection open inside the StorageClient until
 * destroyClient is called, while getMetadata always closes it. Server requests build an
 * IbmSvcStorage from the registered storage's id, name, site and properties, and the storage id is
 * treated as the only server id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The IBM SVC array at one endpoint, reached over the CLI (SSH) through the IBM SVC provider. The
 * servers it hands out sit under an IbmSvcStorage built from the registered storage.
 */
public class IbmSvcStorageProvider extends BaseStorageProvider {

    private final IBMSVCProvider ibmSvcProvider;
    private final StorageEndpointDescriptor endpoint;
    /**
     * Reused by connect and passed on to every IbmSvcStorage that createStorageServer builds.
     */
    private final IBMSVCClientParam clientParam;

    public IbmSvcStorageProvider(IBMSVCProvider ibmSvcProvider, StorageEndpointDescriptor endpoint,
            UsernamePasswordAuthenticationData authData) {
        this.ibmSvcProvider = ibmSvcProvider;
        this.endpoint = endpoint;
        this.clientParam = new IBMSVCClientParam(endpoint.getHostAddress(), authData.getUsername(), authData.getPassword());
    }

    /**
     * Only XSBException is converted; any other failure from createConnection propagates as it is.
     */
    private IBMSVCClient connect() throws StorageConnectionException {
        try {
            return ibmSvcProvider.createConnection(clientParam);
        } catch (XSBException e) {
            throw new StorageConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public StorageClient createClient() throws StorageConnectionException {
        IBMSVCClient client = connect();
        // Set only just before the return. On any exception thrown after connect, the finally
        // block therefore releases the connection, while a successful call leaves it open for the
        // caller.
        boolean created = false;
        try {
            IBMSVCSystemInfo info = ibmSvcProvider.getSystemInfo(client);
            StorageClient storageClient = new StorageClient(client);
            StorageSystemInfo systemInfo = new StorageSystemInfo();
            // The primary key is used both here, as system id, and in getMetadata, as host id.
            systemInfo.setSystemId(info.getPrimaryKey());
            systemInfo.setVersion(info.getCodeLevel());
            systemInfo.setModel(info.getProductName());
            systemInfo.setArray_name(info.getName());
            storageClient.setSystemInfo(systemInfo);
            created = true;
            return storageClient;
        } finally {
            if (!created) {
                ibmSvcProvider.destroyConnection(client);
            }
        }
    }

    @Override
    public void destroyClient(StorageClient storageClient) {
        // The cast expects a StorageClient made by createClient.
        ibmSvcProvider.destroyConnection((IBMSVCClient) storageClient.getConnection());
    }

    @Override
    public StorageMetadata getMetadata() throws StorageConnectionException {
        // connect runs before the try, so a failed connect never reaches the finally block with no
        // connection to destroy.
        IBMSVCClient client = connect();
        try {
            IBMSVCSystemInfo info = ibmSvcProvider.getSystemInfo(client);
            StorageMetadata metadata = new StorageMetadata();
            metadata.setHostId(info.getPrimaryKey());
            // Unlike the EMC and NetApp factories, this also records the array name as the host
            // name.
            metadata.setHostName(info.getName());
            // The property map is empty and carries no additional_info.
            metadata.setProperties(new HashMap<>());
            return metadata;
        } finally {
            ibmSvcProvider.destroyConnection(client);
        }
    }

    @Override
    public StorageServer createStorageServer(StorageServerRequest req) throws StorageConnectionException {
        Storage parent = req.getStorage();
        // Passes the registered storage's own properties, so values stored at registration reach
        // the storage.
        IbmSvcStorage storage = new IbmSvcStorage(ibmSvcProvider, clientParam, parent.getId(), parent.getName(),
                parent.getSiteId(), endpoint.getHostAddress(), null, endpoint.isSslConnection(), endpoint.getPortNumber(),
                null, parent.getProperties(), null);
        return storage.getStorageServer(req.getServerId());
    }

    @Override
    public List<String> getAvailableServerIdsByStorageId(String registeredStorageId) {
        // The storage id is its single server id, so for example "8" gives ["8"].
        return Arrays.asList(registeredStorageId);
    }
}
