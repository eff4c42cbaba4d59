/*
 * Serializable snapshot of a VmfsGroup's mounted flag, datastore key list and
 * all-non-datastore-volumes flag. fromObject copies them in, and toObject builds a fresh VmfsGroup
 * from them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmfsGroup;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVmfsGroup implements ContextObject<VmfsGroup>
{
    @JsonProperty boolean isMounted;
    /**
     * Starts as an empty list, so JSON without this property yields an empty list rather than
     * null. fromObject replaces it with whatever getDatastoreKeys returns.
     */
    @JsonProperty List<String> datastoreKeys = new ArrayList<String>();
    @JsonProperty boolean isAllNonDatastoreVolumes = false;
    
    @Override
    public void fromObject(VmfsGroup vmfsGroup)
    {
        this.isMounted = vmfsGroup.isMounted();
        this.datastoreKeys = vmfsGroup.getDatastoreKeys();
        this.isAllNonDatastoreVolumes = vmfsGroup.isAllNonDatastoreVolumes();
    }

    @Override
    public VmfsGroup toObject()
    {
        VmfsGroup vmfsGroup = new VmfsGroup();
        vmfsGroup.setMounted(null, this.isMounted);
        vmfsGroup.setDatastoreKeys(this.datastoreKeys);
        vmfsGroup.setAllNonDatastoreVolumes(this.isAllNonDatastoreVolumes);
        
        return vmfsGroup;
    }
}
