package com.seldevel.ecx.api.resourceutilization.util;

import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorTypeUtilizationResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Keeps a single HypervisorTypeUtilizationResource instance per hypervisor
 * type.
 */
public class HypervisorTypeUtilizationResourceFactory {
	/**
	 * One entry per type string; entries are never removed, and lookup scans the list in order.
	 */
	private List<HypervisorTypeUtilizationResource> hypervisorTypeUtilizationResourceList = new ArrayList<HypervisorTypeUtilizationResource>();

	/**
	 * Checks if there is any instance of HypervisorTypeUtilizationResource exits
	 * with the given type. If exist then returns the HypervisorTypeUtilizationResource
	 * object else calls the factory method to create a new instance.
	 * 
	 * @param type
	 * @return Optional<HypervisorTypeUtilizationResource>
	 */
	public Optional<HypervisorTypeUtilizationResource> getInstance(String type) {

		if (!hypervisorTypeUtilizationResourceList.isEmpty()) {
			for (HypervisorTypeUtilizationResource hypervisorTypeUtilizationResource : hypervisorTypeUtilizationResourceList) {
				// Matching uses equals on the stored type, so later calls with the same string
				// return the same object.
				if (hypervisorTypeUtilizationResource.getType().equals(type)) {
					return Optional.ofNullable(hypervisorTypeUtilizationResource);
				}
			}
		}

		// No match, so a new instance is created and remembered; the returned Optional is never
		// empty.
		return createObject(type);
	}

	/**
	 * Creates an instance for HypervisorTypeUtilizationResource class with type,
	 * stores it in the list and returns it.
	 * 
	 * @param type
	 * @return Optional<HypervisorTypeUtilizationResource>
	 */
	private Optional<HypervisorTypeUtilizationResource> createObject(String type) {
		/* New Instance is created for Hypervisor Type */
		HypervisorTypeUtilizationResource hypervisorTypeUtilizationResource = new HypervisorTypeUtilizationResource();
		hypervisorTypeUtilizationResource.setType(type);
		// Storing it before returning is what lets later calls with this type find the same
		// object.
		hypervisorTypeUtilizationResourceList.add(hypervisorTypeUtilizationResource);

		return Optional.ofNullable(hypervisorTypeUtilizationResource);
	}
}
