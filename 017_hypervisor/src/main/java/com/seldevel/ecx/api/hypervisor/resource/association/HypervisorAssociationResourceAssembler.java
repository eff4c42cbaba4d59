/*
 * Collects the virtual machines on every catalog management server that have at least one included
 * storage profile, and returns them as association resources. getCatalogVmDtos gathers the VMs
 * server by server. toResource then resolves each VM's related paths through the cache and asks
 * the association manager for profile ids. A VM whose lookup throws is logged and skipped rather
 * than failing the whole call, so the result can be partial.
 */
package com.seldevel.ecx.api.hypervisor.resource.association;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorAssociationResourceAssembler {

	@Autowired
	private HypervisorResourceAssociationManager hypervisorAssociations;

	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;

	@Autowired
	RelatedObjectsCache relatedObjCache;

	private static final Logger logger = LoggerFactory.getLogger(HypervisorAssociationResourceAssembler.class);

	public HypervisorVmAssociationsResource toResource(boolean recoveryOnly) {
		List<HypervisorVmAssociationResource> associations = new ArrayList<HypervisorVmAssociationResource>();
		// recoveryOnly is passed on inverted as the last argument of getVirtualMachines.
		List<HypervisorVirtualMachineDTO> vmDTOs = getCatalogVmDtos(recoveryOnly);
		for (HypervisorVirtualMachineDTO vm : vmDTOs) {
			try {
				// The linked primary keys feed the related-objects cache. Together with the VM's
				// own metadata path, the paths it returns decide which storage profiles include
				// the VM.
				Collection<String> linkedPks = CommonUtil.getLinkedPks(vm);
				List<Long> polIds = hypervisorAssociations.getIncludedStorageProfileIds(vm.getMetadataPath(), relatedObjCache.getRelPaths(vm.getMetadataPath(), linkedPks));
				// VMs with no profile ids are left out entirely; the wrapper below is still
				// returned, holding an empty list if none qualify.
				if (polIds.size() < 1) {
					continue;
				}
				HypervisorVmAssociationResource resource = new HypervisorVmAssociationResource();
				resource.setMetadataPath(vm.getMetadataPath());
				resource.setPolicyIds(polIds);
				resource.setVmPk(vm.getPrimaryKey());
				resource.setVmName(vm.getName());
				resource.setHypervisorId(vm.getHypervisorKey());
				associations.add(resource);
			} catch (Exception e) {
				// Logged at info level with the exception, and the loop moves on to the next VM.
				logger.info("Failed to get associated policies for vm ", e);
			}

		}
		HypervisorVmAssociationsResource resources = new HypervisorVmAssociationsResource();
		resources.setAssociations(associations);
		return resources;
	}

	private List<HypervisorVirtualMachineDTO> getCatalogVmDtos(boolean recoveryOnly) {
		List<HypervisorVirtualMachineDTO> vmDTOs = new ArrayList<HypervisorVirtualMachineDTO>();
		List<HypervisorManagementServerDTO> hypervisors = hypervisorProviderCatalog.getHypervisorManagementServers(null, true);
		for (HypervisorManagementServerDTO hypervisor : hypervisors) {
			// One catalog query per server; results are concatenated in server order and
			// duplicates are not removed.
			vmDTOs.addAll(hypervisorProviderCatalog.getVirtualMachines(hypervisor.getHypervisorKey(), null, !recoveryOnly));
		}
		return vmDTOs;
	}
}
