/*
 * A paged collection of HostContainerResource elements whose JSON lists them under a
 * hostContainers key.
 */
package com.seldevel.ecx.api.emcvnx.resource.hostContainer;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(
        classes = {
                EMCVNXHost.class, DTOProviderBaseIgnoreMixin.class, EMCVNXHostContainer.class, DTOProviderBaseIgnoreMixin.class
        })
public class HostContainersResource extends CollectionResource<HostContainerResource>{

   // Takes the elements, links, page and total of a collection that is already built, such as the
   // one ResourceUtility.buildCollectionResource returns in HostContainersResourceAssembler.
   public HostContainersResource(CollectionResource<HostContainerResource>  hostContainers)  {
		super();
		setElements(hostContainers.getElements());
		setLinks(hostContainers.getLinks());
		setPage(hostContainers.getPage());
		setTotal(hostContainers.getTotal());
  }	

    // Only the JSON property name changes; the list is the one held by the base class.
    @JsonProperty("hostContainers")
    @Override
    public List<HostContainerResource> getElements() {
        return super.getElements();
    }
}
