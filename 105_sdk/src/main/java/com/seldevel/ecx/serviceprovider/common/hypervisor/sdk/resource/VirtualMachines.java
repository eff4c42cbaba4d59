/*
 * Maps a page of virtual machines from JSON, reading the vms array through the annotated field and
 * returning that same list from getList.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualMachines extends Pageable<VirtualMachine> {

	@JsonProperty
	private List<VirtualMachine> vms;

	public List<VirtualMachine> getVms() {
		return vms;
	}

	/**
	 * Kept out of JSON so the list is not written a second time under a list key.
	 */
	@JsonIgnore
	public List<VirtualMachine> getList() {
		return getVms();
	}
}
