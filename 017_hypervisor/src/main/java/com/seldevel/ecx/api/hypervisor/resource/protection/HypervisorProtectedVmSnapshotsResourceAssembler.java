/*
 * Builds the protected VM snapshots response from the hypervisor provider catalog. Each snapshot
 * returned by findAllSnapshots is mapped, in the order the list yields them, to a resource
 * carrying its version ID and protection info. The results are then wrapped in one collection
 * resource, which is empty when the catalog returns no snapshots.
 */
package com.seldevel.ecx.api.hypervisor.resource.protection;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorProtectedVmSnapshotsResourceAssembler  {

    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    public HypervisorProtectedVmSnapshotsResource toResource() {
        List<HypervisorProtectedVmSnapshotResource> snapshots = hypervisorProviderCatalog.findAllSnapshots().stream()
                .map(this::toResource)
                .collect(Collectors.toList());
        return new HypervisorProtectedVmSnapshotsResource(snapshots);
    }
    
    /**
     * Copies only the snapshot version ID and the protection info; no other field of the catalog
     * snapshot is carried into the response.
     */
    private HypervisorProtectedVmSnapshotResource toResource(StorageCatalogSnapshot snapshot) {
        HypervisorProtectedVmSnapshotResource resource = new HypervisorProtectedVmSnapshotResource();
        resource.setVersionId(snapshot.getSnapshotVersionId());
        resource.setProtectionInfo(snapshot.getProtectionInfo());
        return resource;
    }    
    
}
