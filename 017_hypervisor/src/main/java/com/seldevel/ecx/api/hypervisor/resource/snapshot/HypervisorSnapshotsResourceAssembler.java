/*
 * Assembles a paged snapshots response for a hypervisor, optionally scoped to one VM. The first
 * toResource converts live snapshots from a hypervisor client to catalog DTOs before building each
 * element. The second takes catalog DTOs directly and passes a from parameter so the elements can
 * get catalog links. Both then prefix every sort property with snapshot. and build the
 * collection's own self link. Last, they hand elements, links and query options to
 * ResourceUtility, which produces the paged result that HypervisorSnapshotsResource wraps.
 */
package com.seldevel.ecx.api.hypervisor.resource.snapshot;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorSnapshotsResourceAssembler {

    @Autowired
    private HypervisorSnapshotResourceAssembler hypervisorSnapshotResourceAssembler;
    
    /**
     * Builds a snapshots resource from an HypervisorVirtualMachineSnapshot
     * 
     * @param client The hypervisor client
     * @param hypervisorId ID of hypervisor
     * @param vmId The ID of the VM
     * @param pathBuilder Path builder helper
     * @param snapshots A collection containing hypervisor snapshot object
     * @param queryOptions Query options
     * @return Returns a snapshots resource
     */
    public HypervisorSnapshotsResource toResource(HypervisorClient client, 
            String hypervisorId, 
            String vmId, 
            HypervisorPathBuilder pathBuilder, 
            Collection<HypervisorVirtualMachineSnapshot> snapshots, 
            BaseQueryOptions queryOptions) {
        
        List<HypervisorSnapshotResource> resources = new ArrayList<>();
        
        for(HypervisorVirtualMachineSnapshot snapshot : snapshots) {
            
            // Each live snapshot is turned into a DTO using the client's hypervisor and server,
            // the same conversion the single-snapshot assembler uses.
            HypervisorVirtualMachineSnapshotDTO catalogSnap = HypervisorVirtualMachineSnapshotDTO.from(
                    snapshot,
                    client.getHypervisor(),
                    client.getServer(),                    
                    pathBuilder);
            
            // vmId and fromParam are null here, so each element falls back to the snapshot's own
            // VM ID and gets the plain buildLinks set, with self at
            // base/hypervisorId/snapshot/primaryKey.
            HypervisorSnapshotResource resource = hypervisorSnapshotResourceAssembler.toResource(hypervisorId, null, catalogSnap, null, false);
            resources.add(resource);            
        }       
        
        // Sort keys refer to the resource, whose snapshot data sits under its snapshot property,
        // so a requested sort on name becomes snapshot.name. This happens before
        // buildCollectionResource receives the same queryOptions.
        Sorters sorters = queryOptions.getSorters();
        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                sorter.setProperty("snapshot." + sorter.getProperty());
            }
        }        
        
        HypervisorSnapshotsResourceLinks links = new HypervisorSnapshotsResourceLinks();
        // With hypervisorId h1 and vmId v1 the self link is base/h1/vm/v1/snapshot; with vmId null
        // it is base/h1/snapshot.
        links.buildLinks(hypervisorId, vmId);
        
        CollectionResource<HypervisorSnapshotResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorSnapshotsResource(cRes);
    }
        
    /**
     * Builds a Snapshots resource from an SnapshotDTO
     * 
     * @param hypervisorId ID of hypervisor 
     * @param vmId The ID of the VM
     * @param snapshots A collection containing HypervisorVirtualMachineSnapshotDTO objects
     * @param queryOptions Query options
     * @return Returns a snapshots resource
     */
    public HypervisorSnapshotsResource toResource(String hypervisorId, String vmId, Collection<HypervisorVirtualMachineSnapshotDTO> snapshots, BaseQueryOptions queryOptions) {   
        List<HypervisorSnapshotResource> resources = new ArrayList<>();
        
        for (HypervisorVirtualMachineSnapshotDTO snapshot : snapshots) {                    
            // HypervisorHelper.getFromParam decides the element links. When it yields null, the
            // element gets plain snapshot links; otherwise it gets catalog links ending in that
            // value, since isVersion is false.
            HypervisorSnapshotResource resource = hypervisorSnapshotResourceAssembler.toResource(
                    hypervisorId, 
                    null, 
                    snapshot, 
                    HypervisorHelper.getFromParam(queryOptions), 
                    false);
            
            resources.add(resource);            
        }       
        
        Sorters sorters = queryOptions.getSorters();
        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                sorter.setProperty("snapshot." + sorter.getProperty());
            }
        } 
        
        HypervisorSnapshotsResourceLinks links = new HypervisorSnapshotsResourceLinks();
        // The collection self link uses the query's non-pagination parameter string, not the from
        // parameter given to the elements.
        links.buildCatalogLinks(hypervisorId, vmId, queryOptions.getNonPaginationParamsStr());
        
        CollectionResource<HypervisorSnapshotResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorSnapshotsResource(cRes);
    }
}
