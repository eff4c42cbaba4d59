/*
 * Overall hypervisor utilization result, set once through the constructor and exposed read-only.
 * The count is the number of hypervisors summed over all types, protectedVms is their total VM
 * count, and the type set and list hold only types with at least one hypervisor.
 */
package com.seldevel.ecx.api.resourceutilization.resource.hypervisor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;
import java.util.Set;

public class HypervisorsUtilizationResource extends BaseResourceSupport {

	public HypervisorsUtilizationResource(int count,Set<String> protectedHypervisorTypes,Long protectedVms,List<HypervisorTypeUtilizationResource> hypervisorTypeUtilizationResourceList) {
		this.count=count;
		this.protectedHypervisorTypes=protectedHypervisorTypes;
		this.protectedVms=protectedVms;
		this.hypervisorTypeUtilizationResourceList=hypervisorTypeUtilizationResourceList;
	}
	private int count;
	private Set<String> protectedHypervisorTypes;
	private Long protectedVms;
	
	private List<HypervisorTypeUtilizationResource> hypervisorTypeUtilizationResourceList;
	
	public int getCount() {
		return count;
	}	


	public Long getProtectedVms() {
		return protectedVms;
	}

	public Set<String> getProtectedHypervisorTypes() {
		return protectedHypervisorTypes;
	}

	/**
	 * Jackson serializes this list under the key hypervisorTypes.
	 */
	@JsonProperty("hypervisorTypes")
	public List<HypervisorTypeUtilizationResource> getHypervisorTypeUtilizationResourceList() {
		return hypervisorTypeUtilizationResourceList;
	}

}
