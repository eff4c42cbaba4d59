/*
 * Represents one hypervisor tag in API responses: the wrapped HypervisorTagDTO supplies the data
 * fields, the resource type is always "tag", and HypervisorTagResourceAssembler sets the DTO, the
 * storage profile names and the links.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes= { HypervisorTagDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorTagResource extends BaseResourceSupport {
    
    // Jackson writes the DTO's properties directly into this object's JSON instead of nesting them
    // under a "tag" key.
    @JsonUnwrapped
    private HypervisorTagDTO tag;  
    
    private final String resourceType="tag";
    // Stays null unless the assembler takes its catalog, non-version branch.
    private List<String> storageProfiles;
    
    public HypervisorTagDTO getTag() {
        return tag;
    }
    
    public void setTag(HypervisorTagDTO tag) {
        this.tag = tag;
    }
    
    @Override
    public String getResourceType() {
        return resourceType;
    }
    
    // Reads the DTO's primary key, so setTag must run first; with no tag set, this throws
    // NullPointerException.
    public String getId() {
        return tag.getPrimaryKey();
    }

    public List<String> getStorageProfiles() {
        return storageProfiles;
    }

    public void setStorageProfiles(List<String> storageProfiles) {
        this.storageProfiles = storageProfiles;
    }
}
