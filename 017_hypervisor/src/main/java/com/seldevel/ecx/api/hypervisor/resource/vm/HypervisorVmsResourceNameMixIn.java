package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * mixin interface for the interception of the renaming of the "elements" property to "vms"
 */
public interface HypervisorVmsResourceNameMixIn {
	/**
	 * Applies only if this signature matches the target's getElements; only the JSON name changes.
	 */
	@JsonProperty("vms")
	List<HypervisorVmResource> getElements();
}
