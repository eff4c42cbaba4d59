package com.syncsort.dp.xsb.serviceprovider.commons.type;

import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of an IBM Spectrum Virtualize replication: the replica and its protection information.
 */
public class IBMReplicationInfo extends DTOProviderBase {

	private ReplicationInfo replicationInfo;

	public ReplicationInfo getReplicationInfo() {
		return replicationInfo;
	}

	public void setReplicationInfo(ReplicationInfo replicationInfo) {
		this.replicationInfo = replicationInfo;
	}
}
