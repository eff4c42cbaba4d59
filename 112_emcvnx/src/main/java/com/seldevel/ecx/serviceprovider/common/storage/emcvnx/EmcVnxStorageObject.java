/*
 * Base type for every EMC VNX node in the storage path tree, with "emcvnx" fixed as the storage
 * type for all of them. Each node only knows its own parent through getParent. The storage,
 * server, storage id, server id and site id are found by walking up that parent chain until a node
 * of the wanted class is reached. getPathParent and getParentKey expose the same chain to path
 * consumers. getStorageObjectType classifies a node by the generic storage interface it
 * implements.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

public abstract class EmcVnxStorageObject extends StorageObjectImpl implements StoragePathObject {

    public EmcVnxStorageObject(String key, String id, String name) {
        super(key, id, name, "emcvnx");
    }

    /**
     * Returns the next node up the tree; getParentKey treats a null result as the root.
     */
    abstract EmcVnxStorageObject getParent();

    /**
     * Climbs recursively until a node that is itself an EmcVnxStorage is found. The chain must
     * reach one, because a null parent before that point throws NullPointerException.
     */
    public EmcVnxStorage getStorage() {
        if (this instanceof EmcVnxStorage) {
            return (EmcVnxStorage)this;
        }
        return getParent().getStorage();
    }

    /**
     * Same upward walk as getStorage, but stops at the first EmcVnxStorageServer. A pool or
     * snapshot below a server resolves to that server.
     */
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

    @Override
    public StoragePathObject getPathParent() {
        return getParent();
    }

    @Override
    public String getParentKey() {
        EmcVnxStorageObject parent = getParent();
        // A root node has no parent and so reports a null parent key instead of failing.
        return parent == null ? null : parent.getKey();
    }

    @Override
    public boolean isInPath() {
        return true;
    }

    /**
     * The kind of path object, told by the storage interface the node implements.
     */
    @Override
    public StorageObjectType getStorageObjectType() {
        // The checks run in this order and the first match wins, so a node implementing several of
        // these interfaces gets the earliest type listed. Null is returned when none match.
        if (this instanceof Storage) return StorageObjectType.STORAGE;
        if (this instanceof StorageServer) return StorageObjectType.SERVER;
        if (this instanceof StorageVolume) return StorageObjectType.VOLUME;
        if (this instanceof StorageSnapshot) return StorageObjectType.SNAPSHOT;
        if (this instanceof StorageHost) return StorageObjectType.HOST;
        if (this instanceof StorageLun) return StorageObjectType.LUN;
        if (this instanceof StoragePool) return StorageObjectType.POOL;
        if (this instanceof StorageNetInterface) return StorageObjectType.NET_INTERFACE;
        if (this instanceof StorageVolumeRestore) return StorageObjectType.VOLUME_RESTORE;
        if (this instanceof StorageVolumeMounter) return StorageObjectType.VOLUME_MOUNTER;
        return null;
    }
}
