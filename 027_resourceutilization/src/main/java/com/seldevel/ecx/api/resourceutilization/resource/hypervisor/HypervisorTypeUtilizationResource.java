/*
 * Summary for one hypervisor type: how many hypervisors of that type have protected VMs, their VM
 * total and the matching per-hypervisor entries. HypervisorUtilizationService gets the object from
 * a factory and fills it through setters.
 */
package com.seldevel.ecx.api.resourceutilization.resource.hypervisor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class HypervisorTypeUtilizationResource extends BaseResourceSupport {
	/**
	 * Number of hypervisors, not VMs.
	 */
	private int count;
	private Long protectedVms;
	private String type;
	
	List<HypervisorUtilizationResource> hypervisorUtilizationResourceList;
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setProtectedVms(Long protectedVms) {
		this.protectedVms = protectedVms;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setHypervisorUtilizationResourceList(List<HypervisorUtilizationResource> hypervisorUtilizationResourceList) {
		this.hypervisorUtilizationResourceList = hypervisorUtilizationResourceList;
	}
	
	/**
	 * Jackson writes this list under the key hypervisors instead of the name derived from the
	 * getter.
	 */
	@JsonProperty("hypervisors")
	public List<HypervisorUtilizationResource> getHypervisorUtilizationResourceList() {
		return hypervisorUtilizationResourceList;
	}

	public int getCount() {
		return count;
	}

	public Long getProtectedVms() {
		return protectedVms;
	}

	public String getType() {
		return type;
	}
}
