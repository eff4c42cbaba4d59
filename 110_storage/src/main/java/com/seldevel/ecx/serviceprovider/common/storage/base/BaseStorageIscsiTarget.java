/*
 * Base class for iSCSI targets that fixes the object type to ISCSI_TARGET. Its single-address,
 * address-list and IQN getters throw UnsupportedOperationException until a subclass overrides
 * them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;

import java.util.List;

public abstract class BaseStorageIscsiTarget extends BaseStoragePathObject implements StorageIscsiTarget {
    public BaseStorageIscsiTarget(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.ISCSI_TARGET, uniqueKey, id, name, storageType);
    }

    @Override
    public String getAddress() {
        throw new UnsupportedOperationException();
    }

    /**
     * The single-address and list forms are separate overrides; implementing one does not make the
     * other return anything.
     */
    @Override
    public List<String> getAddresses() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getIqn() {
        throw new UnsupportedOperationException();
    }
}
