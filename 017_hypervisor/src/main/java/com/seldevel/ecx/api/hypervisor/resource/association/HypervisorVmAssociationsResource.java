/*
 * Wrapper that returns the per-VM association resources as one response body; the assembler always
 * sets the list, which may be empty.
 */
package com.seldevel.ecx.api.hypervisor.resource.association;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class HypervisorVmAssociationsResource extends BaseResourceSupport {

	private List<HypervisorVmAssociationResource> associations;

	public List<HypervisorVmAssociationResource> getAssociations() {
		return associations;
	}

	public void setAssociations(List<HypervisorVmAssociationResource> associations) {
		this.associations = associations;
	}

}
