/*
 * Declares the one operation that every storage-resource variant offers: applying a list of block
 * host-access entries through a provider and client.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;

import java.util.List;

public interface StorageResource {

    void modifyHostAccess(EMCVNXProvider provider, EMCVNXClient client, List<LunParameters.BlockHostAccessParam> blockHosts);

}
