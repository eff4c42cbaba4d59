/*
 * Maps a page of VM storage snapshots from JSON, reading the snapshots array through the annotated
 * field and returning that same list from getList.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VmStorageSnapshots extends Pageable<VmStorageSnapshot> {

	@JsonProperty
	private List<VmStorageSnapshot> snapshots;

	public List<VmStorageSnapshot> getSnapshots() {
		return snapshots;
	}

	public List<VmStorageSnapshot> getList() {
		return getSnapshots();
	}
}
