/*
 * Base for SDK storage objects that sit under a parent path object: the constructor takes the
 * storage id and storage type from the parent, and the accessors narrow the inherited server to an
 * SdkStorageServer to reach its connection.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;

public class SdkBaseStoragePathObject extends BaseStoragePathObject {

    private final StoragePathObject parent;

    public SdkBaseStoragePathObject(StoragePathObject parent, StorageObjectType storageObjectType, String id, String name) {
        // The id joins the parent's storage id, the type's string form and the id with dots, so
        // the parent must already have its storage id set.
        super(storageObjectType, parent.getStorageId() + "." + storageObjectType + "." + id, id, name, parent.getStorageType());
        this.parent = parent;
    }

    public StoragePathObject getPathParent() {
        return parent;
    }

    @Override
    public SdkStorageServer getServer() {
        return (SdkStorageServer)super.getServer();
    }

    public Connection getConnection() {
        return getServer().getConnection();
    }
}
