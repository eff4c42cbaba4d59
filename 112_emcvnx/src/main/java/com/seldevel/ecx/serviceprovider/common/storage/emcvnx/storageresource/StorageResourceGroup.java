/*
 * A StorageResource variant that the factory picks for the consistencyGroup type, keeping its id
 * and resource in StorageResourceImpl. Its host-access override accepts the provider, client and
 * list, then returns without calling the provider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;

import java.util.List;

public class StorageResourceGroup extends StorageResourceImpl {
    public StorageResourceGroup(String id, EMCVNXStorageResource sr) {
        super(id, sr);
    }

    @Override
    public void modifyHostAccess(EMCVNXProvider provider, EMCVNXClient client, List<LunParameters.BlockHostAccessParam> blockHosts) {
    }

}
