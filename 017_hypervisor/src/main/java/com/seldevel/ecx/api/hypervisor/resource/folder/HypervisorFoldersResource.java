/*
 * Repackages a generic collection of folder resources as a folder-specific one whose JSON lists
 * the elements under "folders". The collection assembler builds the generic collection and hands
 * it to this constructor.
 */
package com.seldevel.ecx.api.hypervisor.resource.folder;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorFolderDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorFoldersResource extends CollectionResource<HypervisorFolderResource>{
	
    // Copies the elements, links, page and total from the given collection. The constructor is
    // package-private, so only classes in this package create instances.
    HypervisorFoldersResource(CollectionResource<HypervisorFolderResource> cRes){
        setElements(cRes.getElements());
        setLinks(cRes.getLinks());
        setPage(cRes.getPage());
        setTotal(cRes.getTotal());
    }

    /**
     * @return the resources
     */
    @Override
    @JsonProperty("folders")
	public List<HypervisorFolderResource> getElements() {
		return super.getElements();
	}
}
