package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo;

/**
 * Recovery catalog record of a snapshot copied to another storage server or a cloud partner (the
 * destination volume's key is its primary key); queried by "replicatedSnapshot.*" fields.
 */
public class StorageSnapshotReplication extends DTOProviderBase {

	private VolumeSnapshotInfo replicatedSnapshot;

	public StorageSnapshotReplication() {
	}

	public StorageSnapshotReplication(VolumeSnapshotInfo replicatedSnapshot) {
		this.replicatedSnapshot = replicatedSnapshot;
		setName(replicatedSnapshot.getSnapshotName());
	}

	public VolumeSnapshotInfo getReplicatedSnapshot() {
		return replicatedSnapshot;
	}

	public void setReplicatedSnapshot(VolumeSnapshotInfo replicatedSnapshot) {
		this.replicatedSnapshot = replicatedSnapshot;
	}
}
