/*
 * Carries what is needed to reach one server of a storage: the parent Storage, fixed at
 * construction, plus a system id, server name, server id and client that callers set afterwards
 * through setters and that stay null until they are set.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public class StorageServerRequest {

    private String systemId;

    private String serverName;

    private String serverId;

    private StorageClient storageClient;

    private Storage storage; // The parent

    public StorageServerRequest(Storage storage) {
        this.storage = storage;
    }

    public Storage getStorage() {
        return this.storage;
    }

    /**
     * The storage name and id are read from the parent on each call, so a null storage given to
     * the constructor makes these calls throw NullPointerException.
     */
    public String getStorageName() {
        return this.storage.getName();
    }

    public String getSystemId() {
        return systemId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public StorageClient getStorageClient() {
        return storageClient;
    }

    public String getStorageId() {
        return storage.getId();
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setStorageClient(StorageClient storageClient) {
        this.storageClient = storageClient;
    }

    public StoragePathObject getParent() {
        return storage;
    }

}
