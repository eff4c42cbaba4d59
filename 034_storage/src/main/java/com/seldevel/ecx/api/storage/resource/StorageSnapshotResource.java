/*
 * Snapshot catalog resource that also carries an SLA policy name.
 */
package com.seldevel.ecx.api.storage.resource;

public class StorageSnapshotResource extends StorageCatalogSnapshotResource {

	private String slaPolicyName;

	public String getSlaPolicyName() {
		return slaPolicyName;
	}

	public void setSlaPolicyName(String slaPolicyName) {
		this.slaPolicyName = slaPolicyName;
	}

}
