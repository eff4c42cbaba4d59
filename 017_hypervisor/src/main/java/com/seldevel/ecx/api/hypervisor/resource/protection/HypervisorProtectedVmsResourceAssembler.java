/*
 * Lists the virtual machines that have at least one associated SLA policy. getCatalogVmDtos walks
 * each hypervisor management server in the catalog and pairs each of its VMs with that server in a
 * CatalogedVm, so the server's name and type stay available per VM. toResource then looks up each
 * VM's linked keys and related paths and asks the association manager for included storage profile
 * IDs. It emits a resource only when that list is not empty. A failure on one VM is logged and
 * skips only that VM.
 */
package com.seldevel.ecx.api.hypervisor.resource.protection;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorProtectedVmsResourceAssembler {

    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociations;

    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    @Autowired
    RelatedObjectsCache relatedObjCache;

    private static final Logger logger = LoggerFactory.getLogger(HypervisorProtectedVmsResourceAssembler.class);

    public HypervisorProtectedVmsResource toResource() {
        // Fixed to true, so findVms always passes false as the last argument of
        // getVirtualMachines.
        boolean recoveryOnly = true;
        List<HypervisorProtectedVmResource> protectedVms = new ArrayList<>();
        for (CatalogedVm catalogedVm : getCatalogVmDtos(recoveryOnly)) {
            
            // The try covers one VM at a time: an exception from the key lookup, the SLA lookup or
            // the resource fill is logged at info level and the loop moves on, so the response can
            // omit VMs without signalling an error. Exceptions from getCatalogVmDtos itself are
            // outside the try and propagate to the caller.
            try {
                
                HypervisorManagementServerDTO hypervisor = catalogedVm.getHypervisor();
                HypervisorVirtualMachineDTO vm = catalogedVm.getVm();
                
                Collection<String> linkedPks = CommonUtil.getLinkedPks(vm);
                List<Long> associatedSlaIds = findAssociatedSlas(vm, linkedPks);
                // VMs with no associated SLA IDs are left out; a VM with, say, IDs [3, 7] yields
                // one resource whose policyIds are [3, 7].
                if (!associatedSlaIds.isEmpty()) {
                    HypervisorProtectedVmResource resource = new HypervisorProtectedVmResource();
                    resource.setName(vm.getName());
                    resource.setPk(vm.getPrimaryKey());
                    resource.setMetadataPath(vm.getMetadataPath());
                    resource.setPolicyIds(associatedSlaIds);
                    resource.setHypervisorName(hypervisor.getName()); 
                    resource.setHypervisorType(hypervisor.getType()); 
                    resource.setProtectionInfo(vm.getProtectionInfo());
                    protectedVms.add(resource);
                }
            } catch (Exception e) {
                logger.info("Failed to get associated policies for vm ", e);
            }
        }
        return new HypervisorProtectedVmsResource(protectedVms);
    }

    /**
     * Finds associated SLA's
     * 
     * @param vm The vm to get SLA's for
     * @param linkedPks All linked PK's
     * @return Returns a list of Storage Policy ID's
     * @throws MetadataPathMissingException
     */
    private List<Long> findAssociatedSlas(HypervisorVirtualMachineDTO vm, Collection<String> linkedPks) throws MetadataPathMissingException {
        // The related paths come from the cache, keyed by the VM's metadata path and its linked
        // keys, and are passed with that same metadata path to the association manager. A
        // MetadataPathMissingException here is caught by the per-VM try in toResource.
        return hypervisorAssociations.getIncludedStorageProfileIds(
                vm.getMetadataPath(),
                relatedObjCache.getRelPaths(vm.getMetadataPath(), linkedPks));
    }

    private List<CatalogedVm> getCatalogVmDtos(boolean recoveryOnly) {
        List<CatalogedVm> catalogedVms = new ArrayList<>();
        List<HypervisorManagementServerDTO> hypervisors = hypervisorProviderCatalog.getHypervisorManagementServers(null, true);
        for (HypervisorManagementServerDTO hypervisor : hypervisors) {
            // Each VM is wrapped with the server it came from, so the flat list keeps the server
            // for every VM; a server with no VMs adds nothing.
            List<CatalogedVm> vms = findVms(hypervisor, recoveryOnly).stream().map(vm -> new CatalogedVm(hypervisor, vm)).collect(Collectors.toList());
            catalogedVms.addAll(vms);
        }
        return catalogedVms;
    }   
    
    private List<HypervisorVirtualMachineDTO> findVms(HypervisorManagementServerDTO hypervisor, boolean recoveryOnly) {
        return hypervisorProviderCatalog.getVirtualMachines(hypervisor.getHypervisorKey(), null, !recoveryOnly);
    }
    
    /**
     * Immutable pair of a VM and the management server it was listed under.
     */
    private static final class CatalogedVm {

        private final HypervisorManagementServerDTO hypervisor;
        private final HypervisorVirtualMachineDTO vm;

        public CatalogedVm(HypervisorManagementServerDTO hypervisor, HypervisorVirtualMachineDTO vm) {
            super();
            this.hypervisor = hypervisor;
            this.vm = vm;
        }

        public HypervisorManagementServerDTO getHypervisor() {
            return hypervisor;
        }

        public HypervisorVirtualMachineDTO getVm() {
            return vm;
        }
        
    }

    
}
