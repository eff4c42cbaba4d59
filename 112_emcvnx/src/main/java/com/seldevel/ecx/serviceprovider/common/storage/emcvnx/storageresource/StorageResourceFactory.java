/*
 * Chooses a StorageResource variant from the storage-resource type reported by the given
 * EMCVNXStorageResource. It passes the name and resource unchanged to that variant's constructor,
 * where the name becomes the id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;

public class StorageResourceFactory {

    public StorageResource newStorageResource (String name, EMCVNXStorageResource sr) {
        switch (sr.getStorageResourceType()) {
            case VVolDatastore:
                return new StorageResourceVVol(name, sr);
            case lun:
                return new StorageResourceLun(name, sr);
            case vmwarefs:
                return new StorageResourceVmwareFs(name, sr);
            case vmwareiscsi:
                return new StorageResourceVmwareIscsi(name, sr);
            case consistencyGroup:
                return new StorageResourceGroup(name, sr);
            case filesystem:
                return new StorageResourceFs(name, sr);
          default:
              // Any type not listed above yields null rather than an exception, so callers must
              // null-check the result before calling modifyHostAccess.
              return null;
        }
    }
}
