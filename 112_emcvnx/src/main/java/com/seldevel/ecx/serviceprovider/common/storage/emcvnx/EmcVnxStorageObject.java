package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

/**
 * Base of the VNX object tree. Each node finds its storage and server by walking up its parent
 * links.
 */
public abstract class EmcVnxStorageObject extends StorageObjectImpl {

    public EmcVnxStorageObject(String key, String id, String name) {
        super(key, id, name, "emcvnx");
    }

    abstract EmcVnxStorageObject getParent();

    /**
     * Walks up the parents until a node is the EmcVnxStorage itself, so every parent chain must
     * end in one.
     */
    public EmcVnxStorage getStorage() {
        if (this instanceof EmcVnxStorage) {
            return (EmcVnxStorage)this;
        }
        return getParent().getStorage();
    }

    public EmcVnxStorageServer getServer() {
        if (this instanceof EmcVnxStorageServer) {
            return (EmcVnxStorageServer)this;
        }
        return getParent().getServer();
    }

    public String getStorageId() {
        return getStorage().getId();
    }

    public String getStorageServerId() {
        return getServer().getId();
    }

    public String getSiteId() {
        return getStorage().getSiteId();
    }

}
