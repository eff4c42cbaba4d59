/*
 * Collection resource of volume resources whose element list is serialized under the JSON name
 * volumes.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVolumeDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorVolumesResource extends CollectionResource<HypervisorVolumeResource> {

  // Copies elements, links, page and total from an already built collection, so paging is decided
  // by whoever built cRes; a null cRes throws a NullPointerException.
  public HypervisorVolumesResource(CollectionResource<HypervisorVolumeResource> cRes) {
    super();

    this.setElements(cRes.getElements());
    this.setLinks(cRes.getLinks());
    this.setPage(cRes.getPage());
    this.setTotal(cRes.getTotal());
  }

  @Override
  @JsonProperty("volumes")
  public List<HypervisorVolumeResource> getElements() {
    return super.getElements();
  }
}
