package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * This class represents a DTO for a Resource representing a Hypervisor Tag
 * Category and is used by Spring HATEOAS to generate the pertinent REST
 * response. Provides a more user friendly format and minimal information
 * for the public API
 *
 */
@ECDefaultVisibility()
@ECMixIn(classes = {HypervisorTagCategoryDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorTagCategoryResource extends BaseResourceSupport {

    // Unwrapped, so the DTO's fields appear at the top level of this resource's JSON instead of
    // under a nested key.
    @JsonUnwrapped
    private HypervisorTagCategoryDTO tagCategory;

    // Constant type tag that is serialized with every category.
    private final String resourceType = "tagcategory";

    // Stays null unless the assembler resolved profiles, which it does only with a from-parameter
    // and when not building a version.
    private List<String> storageProfiles;

    public HypervisorTagCategoryDTO getTagCategory() {
        return tagCategory;
    }

    public void setTagCategory(HypervisorTagCategoryDTO tagCategory) {
        this.tagCategory = tagCategory;
    }

    public String getResourceType() {
        return resourceType;
    }

    // Requires tagCategory to be set. The id is the DTO's primary key.
    public String getId() {
        return tagCategory.getPrimaryKey();
    }

    public List<String> getStorageProfiles() {
        return storageProfiles;
    }

    public void setStorageProfiles(List<String> storageProfiles) {
        this.storageProfiles = storageProfiles;
    }
}
