/*
 * Applies host access to a LUN. The given host list is wrapped in LunParameters, those parameters
 * are wrapped in a LUN modify request, and the request is sent through the provider under this
 * resource's id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;

import java.util.List;

public class StorageResourceLun extends StorageResourceImpl {
    public StorageResourceLun(String id, EMCVNXStorageResource sr) {
        super(id, sr);
    }

    @Override
    public void modifyHostAccess(EMCVNXProvider provider, EMCVNXClient client, List<LunParameters.BlockHostAccessParam> blockHosts) {
        LunParameters lunParameters = new LunParameters ();
        lunParameters.setHostAccess(blockHosts);
        EMCVNXLunModifyParam lunModifyParam = new EMCVNXLunModifyParam ();
        lunModifyParam.setLunParameters(lunParameters);
        // getId() returns the name the factory was given, so that name is what the provider
        // receives as the LUN identifier.
        provider.modifyLun(client, getId(), lunModifyParam);
    }

}
