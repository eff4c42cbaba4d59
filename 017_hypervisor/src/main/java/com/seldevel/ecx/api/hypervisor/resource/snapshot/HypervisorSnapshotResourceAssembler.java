package com.seldevel.ecx.api.hypervisor.resource.snapshot;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorSnapshotResourceAssembler {

    public HypervisorSnapshotResourceAssembler() {
        // Empty
    }
    
    /**
     * Builds a snapshot resource from an HypervisorVirtualMachineSnapshot
     * 
     * @param client Hypervisor client
     * @param snapshot HypervisorVirtualMachineSnapshot
     * @param pathBuilder Path builder helper
     * @return Returns a snapshot resource
     */    
    public HypervisorSnapshotResource toResource(HypervisorClient client,
            HypervisorVirtualMachineSnapshot snapshot,
            HypervisorPathBuilder pathBuilder) {

        HypervisorVirtualMachineSnapshotDTO catalogSnap = HypervisorVirtualMachineSnapshotDTO.from(
                snapshot,
                client.getHypervisor(),
                client.getServer(),                
                pathBuilder);

        // Live snapshots get only the regular links: no vm id, no from parameter, not a version.
        return toResource(client.getHypervisor().getId(), null, catalogSnap, null, false);
    }
    
    /**
     * Build a snapshot resource from a HypervisorVirtualMachineSnapshotDTO
     * 
     * @param hypervisorId ID of the hypervisor
     * @param vmId ID of the vm
     * @param snapshot The SnapshotDTO object
     * @param fromParam (Optional) source 
     * @param isVersion true if snapshot is version, else false
     * @return Returns a snapshot resource
     */
    public HypervisorSnapshotResource toResource(String hypervisorId, String vmId, HypervisorVirtualMachineSnapshotDTO snapshot, String fromParam, boolean isVersion) {
        HypervisorSnapshotResource resource = new HypervisorSnapshotResource();
        resource.setSnapshot(snapshot);

        // Build links
        HypervisorSnapshotResourceLinks links = new HypervisorSnapshotResourceLinks();
        // A null vmId falls back to the snapshot's own vm id. This affects only catalog and
        // version links, since buildLinks takes no vm id.
        if (vmId == null) {
            vmId = snapshot.getVmId();
        }
        // A non-null fromParam selects catalog or version links. Without it, isVersion is ignored
        // and regular links are built.
        if (fromParam != null) {
            // Version links need a session id. getSessionId must be non-null or toString throws.
            if (isVersion) {
                // Build version links    
                links.buildVersionLinks(hypervisorId, snapshot.getPrimaryKey(), vmId, snapshot.getSessionId().toString(), fromParam);
            }
            else {
                // Build catalog links
                links.buildCatalogLinks(hypervisorId, vmId, snapshot.getPrimaryKey(), fromParam);
            }
        }
        else {
            // Build regular snapshot links
            links.buildLinks(hypervisorId, snapshot.getPrimaryKey());
        }
        
        resource.setLinks(links);

        return resource;
    }
}
