/*
 * Exposes one hypervisor VM snapshot as an API resource. The assembler sets the snapshot DTO, and
 * Jackson's JsonUnwrapped writes its properties at the top level of the resource, next to
 * resourceType and id.
 */
package com.seldevel.ecx.api.hypervisor.resource.snapshot;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {
        HypervisorVirtualMachineSnapshotDTO.class, DTOProviderBaseIgnoreMixin.class
})
public class HypervisorSnapshotResource extends BaseResourceSupport {

    @JsonUnwrapped
    private HypervisorVirtualMachineSnapshotDTO snapshot;

    private final String resourceType = "snapshot";

    public HypervisorVirtualMachineSnapshotDTO getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(HypervisorVirtualMachineSnapshotDTO snapshot) {
        this.snapshot = snapshot;
    }

    public String getResourceType() {
        return resourceType;
    }

    // Reads the snapshot's primary key, so setSnapshot must run first; with no snapshot set, this
    // throws NullPointerException.
    public String getId() {
        return snapshot.getPrimaryKey();
    }
}
