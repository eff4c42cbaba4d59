/*
 * Wraps an assembled tag category collection so that it serialises its elements under
 * "categories", with mixins applied for the DTO.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility()
@ECMixIn(classes = { HypervisorTagCategoryDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorTagCategoriesResource extends CollectionResource<HypervisorTagCategoryResource> {

    // The constructor is package-private and copies elements, links, page and total from the
    // collection that ResourceUtility built.
    HypervisorTagCategoriesResource(CollectionResource<HypervisorTagCategoryResource> cResource) {
        this.setElements(cResource.getElements());
        this.setLinks(cResource.getLinks());
        this.setPage(cResource.getPage());
        this.setTotal(cResource.getTotal());
    }

    // Overrides the getter only to rename the JSON property; it returns the parent's list.
    @Override
    @JsonProperty("categories")
    public List<HypervisorTagCategoryResource> getElements() {
        return super.getElements();
    }

}
