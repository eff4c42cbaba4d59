/*
 * Wraps a list of VmStorageResidency entries; the list is stored and returned by reference and is
 * null until set.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.List;

public class VmStorageResidencies {
	private List<VmStorageResidency> residencies;

	public List<VmStorageResidency> getResidencies() {
		return residencies;
	}

	public void setResidencies(List<VmStorageResidency> residencies) {
		this.residencies = residencies;
	}
}
