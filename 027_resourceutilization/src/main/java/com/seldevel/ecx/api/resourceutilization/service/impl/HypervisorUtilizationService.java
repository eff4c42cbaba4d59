/*
 * Computes hypervisor utilization from the hypervisor catalog in two passes.
 * getHypervisorsFromRecovery first queries the catalog once per HypervisorType and keeps only
 * hypervisors whose VM count is above zero. getUtilization then walks the types again, takes a
 * per-type resource from the factory, and has getHypervisorsFromRecoveryByType fill it from that
 * flat list. Types with no matching hypervisor are dropped, and the rest feed the overall totals.
 */
package com.seldevel.ecx.api.resourceutilization.service.impl;

import com.seldevel.ecx.api.resourceutilization.domain.HypervisorType;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorTypeUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorsUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.util.HypervisorTypeUtilizationResourceFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.syncsort.dp.xsb.api.commons.base.Filters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HypervisorUtilizationService {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorUtilizationService.class);

	/**
	 * Injected by Spring; both catalog lookups below go through it, so the service must be created
	 * by the container.
	 */
	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;

	/**
	 * Example: hypervisors h1 and h2 of type X with 5 and 3 VMs, and h3 of type Y with 2 VMs. This
	 * gives X a count of 2 with 8 VMs and Y a count of 1 with 2 VMs, so the overall result is
	 * count 3, protectedVms 10 and types {X, Y}.
	 */
	public HypervisorsUtilizationResource getUtilization() {

		int count=0;
		long protectedVms=0;
		Set<String> hypervisorTypes = new HashSet<>();

		List<HypervisorTypeUtilizationResource> hypervisorTypeUtilizationResourceList = new ArrayList<>();

		List<HypervisorUtilizationResource> hypervisorRecoveryList = getHypervisorsFromRecovery();
		if(!hypervisorRecoveryList.isEmpty()) {			
			HypervisorTypeUtilizationResourceFactory resourceTypeFactory = new HypervisorTypeUtilizationResourceFactory();
			for(HypervisorType type: HypervisorType.values()) {
				// A type the factory has no resource for is logged and left out of every total.
				if(resourceTypeFactory.getInstance(type.getType()).isPresent()) {
					HypervisorTypeUtilizationResource hypervisorTypeUtilizationResource = getHypervisorsFromRecoveryByType(resourceTypeFactory.getInstance(type.getType()).get(),hypervisorRecoveryList);
					// Only types with at least one hypervisor are added, so the type set and list
					// never contain empty entries.
					if(hypervisorTypeUtilizationResource.getCount()>0) {
						count+=hypervisorTypeUtilizationResource.getCount() ;
						protectedVms+=hypervisorTypeUtilizationResource.getProtectedVms();
						hypervisorTypes.add(hypervisorTypeUtilizationResource.getType());
						hypervisorTypeUtilizationResourceList.add(hypervisorTypeUtilizationResource);	
					}
				}
				else {
					logger.error("HypervisorUtilizationService ==> getUtilization() ==> Unable to get instance");
				}
			}			
		}
		return new HypervisorsUtilizationResource(count,hypervisorTypes,protectedVms,hypervisorTypeUtilizationResourceList);		
	}

	/**
	 * Fills and returns the same object it was given, matching each hypervisor's type to the
	 * resource's type by exact, case-sensitive String equality. Every list entry was created with
	 * a non-null count above zero, so the unboxing below always has a value.
	 */
	private HypervisorTypeUtilizationResource getHypervisorsFromRecoveryByType(HypervisorTypeUtilizationResource hypervisorTypeUtilizationResource,List<HypervisorUtilizationResource> hypervisorRecoveryList) {
		int count=0;
		long protectedVms=0;
		List<HypervisorUtilizationResource> hypervisorUtilizationResourceList = new ArrayList<>();
		for(HypervisorUtilizationResource hypervisorUtilizationResource :hypervisorRecoveryList) {
			if(hypervisorUtilizationResource.getType().equals(hypervisorTypeUtilizationResource.getType())) {
				hypervisorUtilizationResourceList.add(hypervisorUtilizationResource);
				count++;		
				protectedVms=protectedVms+ (hypervisorUtilizationResource.getProtectedVms());
			}			
		}
		hypervisorTypeUtilizationResource.setCount(count);
		hypervisorTypeUtilizationResource.setProtectedVms(protectedVms);
		hypervisorTypeUtilizationResource.setHypervisorUtilizationResourceList(hypervisorUtilizationResourceList);
		return hypervisorTypeUtilizationResource;

	}

	private List<HypervisorUtilizationResource> getHypervisorsFromRecovery() {

		List<HypervisorUtilizationResource> hypervisorRecoveryList = new ArrayList<>();
		for(HypervisorType type: HypervisorType.values()) {
			// The filter is a JSON list with one equality condition on hypervisorType, so each
			// pass returns servers of that type only.
			Filters filters = Filters.fromString(String.format("[{\"property\":\"hypervisorType\",\"value\":\"%s\",\"op\":\"=\"}]",type.getType()));
			List<HypervisorManagementServerDTO> hypervisors = hypervisorProviderCatalog.getHypervisorManagementServers(filters,false);
			if(!hypervisors.isEmpty()) {
				for (HypervisorManagementServerDTO hypervisor: hypervisors)
					if(createHypervisorUtilizationResource(hypervisor).isPresent()) {
						hypervisorRecoveryList.add(createHypervisorUtilizationResource(hypervisor).get());
					}
			}
		}
		return hypervisorRecoveryList;
	}


	/**
	 * Passes a null second argument and sets both flags to false for the catalog's VM count query.
	 */
	private Long getProtectedVmsFromRecovery(String hypervisorId) {
		boolean fromHLO=false;
		boolean skipTemplates=false;
		return hypervisorProviderCatalog.getVirtualMachineCount(hypervisorId,null,skipTemplates,fromHLO);
	}


	private Optional<HypervisorUtilizationResource> createHypervisorUtilizationResource(HypervisorManagementServerDTO hypervisor) {		
		if(hypervisor!=null) {
			String hypervisorId = String.valueOf(hypervisor.getHypervisor().getId());
			Long protectedVms = getProtectedVmsFromRecovery(hypervisorId);
			// Hypervisors with a count of zero or less are excluded, so they never appear in any
			// total or list.
			if(Long.compare(protectedVms, 0L)>0) {
				return Optional.of(new HypervisorUtilizationResource(hypervisorId,hypervisor.getHypervisor().getType(),protectedVms));
			}
		}
		return Optional.empty();
	}

}
