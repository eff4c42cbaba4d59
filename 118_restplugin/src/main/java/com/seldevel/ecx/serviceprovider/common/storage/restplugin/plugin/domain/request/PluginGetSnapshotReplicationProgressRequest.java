/*
 * Holds the destination snapshot id and server id used to ask for the progress of snapshot
 * replication. It carries no inclusion annotation of its own, so how null fields are written
 * depends on the mapper's settings.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

public class PluginGetSnapshotReplicationProgressRequest {

	private String destinationSnapshotId;
	private String destinationServerId;

	public String getDestinationSnapshotId() {
		return destinationSnapshotId;
	}

	public void setDestinationSnapshotId(String destinationSnapshotId) {
		this.destinationSnapshotId = destinationSnapshotId;
	}

	public String getDestinationServerId() {
		return destinationServerId;
	}

	public void setDestinationServerId(String destinationServerId) {
		this.destinationServerId = destinationServerId;
	}
}
