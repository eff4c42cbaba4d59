/*
 * Wraps a list of protected VM snapshot resources as one response body. The assembler uses the
 * list constructor, while the no-argument constructor with setSnapshots lets the list be set
 * afterwards.
 */
package com.seldevel.ecx.api.hypervisor.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class HypervisorProtectedVmSnapshotsResource extends BaseResourceSupport {

    private List<HypervisorProtectedVmSnapshotResource> snapshots;

    public HypervisorProtectedVmSnapshotsResource(List<HypervisorProtectedVmSnapshotResource> snapshots) {
        super();
        this.snapshots = snapshots;
    }
    
    public HypervisorProtectedVmSnapshotsResource() {        
    }

    public List<HypervisorProtectedVmSnapshotResource> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(List<HypervisorProtectedVmSnapshotResource> snapshots) {
        this.snapshots = snapshots;
    }
}
