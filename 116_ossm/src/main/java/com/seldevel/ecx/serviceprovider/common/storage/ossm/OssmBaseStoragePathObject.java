package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;

/**
 * Base OSSM StoragePathObject from which all OSSM StoragePathObjects derive.
 */
public class OssmBaseStoragePathObject extends BaseStoragePathObject {
    /**
     * Parent is kept for getPathParent and also supplies this object's storage id prefix and
     * storage type.
     */
    private final StoragePathObject parent;

    /**
     * Create a new StoragePathObject.
     *
     * @param parent           Parent pathObject.
     * @param storageObjectType Storage path object type.
     * @param id                Id.
     * @param name             Name.
     */
    public OssmBaseStoragePathObject(StoragePathObject parent, StorageObjectType storageObjectType, String id, String name) {
        // Storage id joins the parent's storage id, the type's string form and the id with dots,
        // e.g. parent "s1", id "7" gives "s1.<type>.7". The parent must be non-null.
        super(storageObjectType,
                parent.getStorageId() + "." + storageObjectType + "." + id,
                id, name,
                parent.getStorageType());
        this.parent = parent;
    }

    @Override
    
    public StoragePathObject getPathParent() {
        return parent;
    }

    @Override
    public OssmStorageServer getServer() {
        // Throws ClassCastException if the inherited server is not an OssmStorageServer.
        return (OssmStorageServer) super.getServer();
    }

    /**
     * Obtain a new connection to the storage.
     *
     * @return Connection.
     */
    public Connection connection() {
        // Each call goes through the server, which hands back the connection.
        return getServer().connection();
    }

    public ClientFactory clientFactory() {
        return getServer().clientFactory();
    }
}
