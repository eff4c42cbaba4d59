/*
 * Wraps one datacenter DTO as an API resource, adding the names of its storage profiles and,
 * through the base class, its links. The @JsonUnwrapped DTO puts the datacenter's own properties
 * at the top level of the resource's JSON rather than under a nested "datacenter" key.
 */
package com.seldevel.ecx.api.hypervisor.resource.datacenter;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualDatacenterDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorDatacenterResource extends BaseResourceSupport
{
    @JsonUnwrapped
    private HypervisorVirtualDatacenterDTO datacenter;
    
    // Fixed for every instance and has only a getter, so each serialized datacenter carries the
    // same type tag.
    private final String resourceType = "datacenter";
    
    // Stays null until the assembler sets it; the collection assembler's name filter treats null
    // as having no profiles.
    private List<String> storageProfiles;

    public HypervisorVirtualDatacenterDTO getDatacenter()
    {
        return datacenter;
    }

    public void setDatacenter( HypervisorVirtualDatacenterDTO datacenter )
    {
        this.datacenter = datacenter;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public List<String> getStorageProfiles()
    {
        return storageProfiles;
    }

    public void setStorageProfiles( List<String> storageProfiles )
    {
        this.storageProfiles = storageProfiles;
    }
}
