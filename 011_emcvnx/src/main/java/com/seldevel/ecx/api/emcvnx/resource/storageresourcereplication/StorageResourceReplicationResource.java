/*
 * Presents one provider replication record as an API resource. The wrapped
 * EMCVNXStorageResourceReplication is serialized with @JsonUnwrapped, so its properties appear at
 * this object's top level rather than under a nested key, and the name is read straight from that
 * record.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXStorageResourceReplication.class, DTOProviderBaseIgnoreMixin.class })
public class StorageResourceReplicationResource extends EMCVNXBaseResourceSupport {
       
    // A fixed type tag returned by getResourceType, the same for every instance.
    private final String resourceType = "storageResourceReplication";    
    @JsonUnwrapped
    private EMCVNXStorageResourceReplication storageResourceReplication;
    
        
    // Delegates to the wrapped record, so this throws NullPointerException until
    // setStorageResourceReplication has been called.
    public String getName() {
        return storageResourceReplication.getName();
    }
    
    public EMCVNXStorageResourceReplication getStorageResourceReplication() {
        return storageResourceReplication;
    }

    public void setStorageResourceReplication(EMCVNXStorageResourceReplication storageResourceReplication) {
        this.storageResourceReplication = storageResourceReplication;
    }
       
    @Override
    public String getResourceType() {
        return resourceType;
    }    
}
