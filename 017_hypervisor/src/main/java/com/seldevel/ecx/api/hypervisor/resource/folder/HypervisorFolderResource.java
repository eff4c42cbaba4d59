/*
 * Wraps one folder record as an API resource whose JSON flattens the record's fields to the top
 * level. It adds a fixed "folder" resource type and optional storage profile names, and the
 * assembler fills in the folder, the profiles and the links.
 */
package com.seldevel.ecx.api.hypervisor.resource.folder;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorFolderDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorFolderResource extends BaseResourceSupport{
    
    // @JsonUnwrapped writes the DTO's properties straight into this object's JSON rather than
    // nesting them under "folder".
    @JsonUnwrapped
    private HypervisorFolderDTO folder;

    private final String resourceType = "folder";

    private List<String> storageProfiles;

    public HypervisorFolderDTO getFolder()
    {
        return this.folder;
    }

    public void setFolder(HypervisorFolderDTO folder)
    {
        this.folder = folder;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public List<String> getStorageProfiles()
    {
        return storageProfiles;
    }

    public void setStorageProfiles(List<String> storageProfiles)
    {
        this.storageProfiles = storageProfiles;
    }

    // Reads the id from the wrapped folder, so setFolder must be called first or this throws a
    // NullPointerException.
    public String getId()
    {
        return folder.getPrimaryKey();
    }
}
