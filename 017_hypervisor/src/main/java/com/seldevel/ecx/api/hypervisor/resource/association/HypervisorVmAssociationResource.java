/*
 * Data holder for one VM's storage-profile associations, filled by
 * HypervisorAssociationResourceAssembler with its primary key, name, hypervisor key, metadata path
 * and policy ids.
 */
package com.seldevel.ecx.api.hypervisor.resource.association;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class HypervisorVmAssociationResource extends BaseResourceSupport {
	private String vmPk;
	private String vmName;
	/**
	 * Filled from the VM's hypervisor key in the assembler.
	 */
	private String hypervisorId;
	private String metadataPath;
	/**
	 * Stored by reference; the setter does not copy, so later changes to the passed list show
	 * through here.
	 */
	private List<Long> policyIds;

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public List<Long> getPolicyIds() {
		return policyIds;
	}

	public void setPolicyIds(List<Long> policyIds) {
		this.policyIds = policyIds;
	}

	public String getHypervisorId() {
		return hypervisorId;
	}

	public void setHypervisorId(String hypervisorId) {
		this.hypervisorId = hypervisorId;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmPk() {
		return vmPk;
	}

	public void setVmPk(String vmPk) {
		this.vmPk = vmPk;
	}

}
