/*
 * Collection of host-group resources whose list serializes under the JSON key "hostgroups". Its
 * contents are copied from a generic collection built by the assembler.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECMixIn(
    classes = { PureHostGroup.class, DTOProviderBaseIgnoreMixin.class }
)
@ECDefaultVisibility
public class HostGroupsResource extends CollectionResource<HostGroupResource>
{
  // Copies elements, links, page and total from the given collection, which is not kept after
  // construction.
  public HostGroupsResource(CollectionResource<HostGroupResource> vols)
  {
    setElements(vols.getElements());
    setLinks(vols.getLinks());
    setPage(vols.getPage());
    setTotal(vols.getTotal());
  }

  // Overridden only to rename the JSON property. It returns the inherited list unchanged.
  @JsonProperty("hostgroups")
  public List<HostGroupResource> getElements()
  {
    return super.getElements();
  }
}
