package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;

import java.util.List;
import java.util.Map;

/**
 * A site that holds copies of the objects asked about: for each object asked about, its VMs whose
 * snapshots are all on the site (associateResources), and what share of the VMs that is, in percent
 * (percentObjs).
 */
public class VersionCopySite {

	private String id;
	private String name;
	private String description;
	private Integer percentObjs;
	private Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>> associateResources;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getPercentObjs() {
		return percentObjs;
	}

	public void setPercentObjs(Integer percentObjs) {
		this.percentObjs = percentObjs;
	}

	public Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>> getAssociateResources() {
		return associateResources;
	}

	public void setAssociateResources(Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>> associateResources) {
		this.associateResources = associateResources;
	}
}
