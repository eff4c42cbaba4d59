/*
 * Collection resource for datacenters that serializes its element list under the key
 * "datacenters". The package-private constructor copies elements, links, page and total from a
 * generic collection resource, so it can only be built from within this package.
 */
package com.seldevel.ecx.api.hypervisor.resource.datacenter;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualDatacenterDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorDatacentersResource extends CollectionResource<HypervisorDatacenterResource>
{
    HypervisorDatacentersResource(CollectionResource<HypervisorDatacenterResource> cRes)
    {
        setElements(cRes.getElements());
        setLinks(cRes.getLinks());
        setPage(cRes.getPage());
        setTotal(cRes.getTotal());
    }

    // Overridden only to rename the JSON key of the element list.
    @Override
    @JsonProperty("datacenters")
    public List<HypervisorDatacenterResource> getElements()
    {
        return super.getElements();
    }

}
