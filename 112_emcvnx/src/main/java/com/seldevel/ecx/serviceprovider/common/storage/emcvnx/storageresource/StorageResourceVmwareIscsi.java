/*
 * Applies host access the same way StorageResourceLun does, except the host list is wrapped in a
 * VMware LUN create-and-modify request and sent through modifyVmwareLun under this resource's id,
 * which is the factory's name.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmwareLunCreateAndModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;

import java.util.List;

public class StorageResourceVmwareIscsi extends StorageResourceImpl {
    public StorageResourceVmwareIscsi(String id, EMCVNXStorageResource sr) {
        super(id, sr);
    }

    @Override
    public void modifyHostAccess(EMCVNXProvider provider, EMCVNXClient client, List<LunParameters.BlockHostAccessParam> blockHosts) {
        LunParameters lunParameters = new LunParameters ();
        lunParameters.setHostAccess(blockHosts);
        // Only the LUN parameters are set on this request, so from this code the modify call
        // carries the host list and nothing else.
        EMCVNXVmwareLunCreateAndModifyParam vmwareLunModifyParam = new EMCVNXVmwareLunCreateAndModifyParam ();
        vmwareLunModifyParam.setLunParameters(lunParameters);
        provider.modifyVmwareLun(client, getId(), vmwareLunModifyParam);
    }

}
