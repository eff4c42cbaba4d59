/*
 * Holds one nullable flag marking a replication destination; null means the flag was not set,
 * which is distinct from false.
 */
package com.seldevel.ecx.emcvnxprovider.type;

public class ReplicationParameters {
	private Boolean isReplicationDestination;

	public Boolean getIsReplicationDestination() {
		return isReplicationDestination;
	}

	public void setIsReplicationDestination(Boolean isReplicationDestination) {
		this.isReplicationDestination = isReplicationDestination;
	}
}
