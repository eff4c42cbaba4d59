/*
 * Wraps a paged collection of snapshot resources. The constructor copies the elements, links, page
 * and total from a CollectionResource built by the assembler, and the override only renames the
 * element list to snapshots in the JSON output.
 */
package com.seldevel.ecx.api.hypervisor.resource.snapshot;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {
        HypervisorVirtualMachineSnapshotDTO.class, DTOProviderBaseIgnoreMixin.class
})
public class HypervisorSnapshotsResource extends CollectionResource<HypervisorSnapshotResource> {

    public HypervisorSnapshotsResource(CollectionResource<HypervisorSnapshotResource> cRes) {
        setElements(cRes.getElements());
        setLinks(cRes.getLinks());
        setPage(cRes.getPage());
        setTotal(cRes.getTotal());
    }   

    // Overridden only to attach the snapshots JSON name; the list itself comes unchanged from the
    // parent.
    @Override
    @JsonProperty("snapshots")
    public List<HypervisorSnapshotResource> getElements() {
        return super.getElements();
    }
}
