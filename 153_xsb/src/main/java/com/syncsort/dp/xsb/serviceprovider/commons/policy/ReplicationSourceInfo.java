package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.List;

/** The source of a replication: the storage server and the keys of the volumes it replicates. */
public class ReplicationSourceInfo {

	private final String storageId;
	private final List<String> volumePks;

	public ReplicationSourceInfo(String storageId, List<String> volumePks) {
		this.storageId = storageId;
		this.volumePks = volumePks;
	}

	public String getStorageId() {
		return storageId;
	}

	public List<String> getVolumePks() {
		return volumePks;
	}
}
