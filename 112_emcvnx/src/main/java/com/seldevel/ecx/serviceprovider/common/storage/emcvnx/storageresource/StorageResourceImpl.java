/*
 * Holds the id and source EMCVNXStorageResource shared by all six variants. Both are set once in
 * the constructor and exposed through getters with no setters, leaving modifyHostAccess to the
 * subclasses.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;

public abstract class StorageResourceImpl implements StorageResource {
    private EMCVNXStorageResource sr;
    private String id;

    public StorageResourceImpl(String id, EMCVNXStorageResource sr) {
        this.id = id;
        this.sr = sr;
    }

    public String getId() {
        return id;
    }

    public EMCVNXStorageResource getStorageResource() {
        return sr;
    }

}
