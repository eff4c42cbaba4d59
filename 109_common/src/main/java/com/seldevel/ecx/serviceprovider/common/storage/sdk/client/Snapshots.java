/*
 * One page of a snapshot listing as read from JSON. getList exposes the "snapshots" array so
 * Pageable.collateLists can merge pages, and a page without that array gives null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Snapshots extends Pageable<Snapshot> {
	@JsonProperty("snapshots")
	private List<Snapshot> snapshots;

	public List<Snapshot> getSnapshots() {
		return snapshots;
	}

	@Override
	public List<Snapshot> getList() {
		return getSnapshots();
	}
}
