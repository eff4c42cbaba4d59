/*
 * Declares the steps for copying a set of volumes as one replication group between two storage
 * servers. A worker is set up from a worker-info object, finds or creates the group, adds source
 * volumes, starts replication and then polls until it ends. Query methods report which snapshots
 * still need copying, which source and target volumes the group holds, the target snapshots for
 * each volume, and whether a volume's snapshots reached the target.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.util.List;
import java.util.Map;

public interface StorageGroupCopyWorker {
	public void initalize(GroupCopyWorkerInfo copyWorkerInfo);

	public StorageReplicationGroup createReplicaGroup(String consistencyGroupName, StorageReplication.ReplicationParams replicationParams);

	public List<StorageSnapshot> getVolumeSnapshotReplicationDiff(StorageServer sourceServer, StorageServer targetServer, StorageVolume sourceVolume, StorageVolume targetVolume, boolean isFirstRun);

	public StorageReplication addVolumesToReplicaGroup(StorageVolume sourceVolume, StorageServer targetServer, String replicaGroupId);

	/**
	 * The implementation uses this string as a suffix when it prepares the group's snapshot
	 * replication.
	 */
	public void startGroupReplication(String uuid);

	public StorageReplication.ReplicationStatus monitorProgress(TaskContext taskContext);

	public List<StorageVolume> getSourceVolumesInReplicaGroup();

	public Map<String, StorageVolume> getTargetVolumeMapInReplicaGroup();

	Map<String, List<StorageSnapshot>> getTargetVoumeSnapshotMapReplicaGroup();

	StorageReplicationJobInfo.STATUS getVolumeReplicationStatus(StorageVolume targetVolume, StorageSnapshot[] snapshotsToReplicate, StorageReplication replication,Map<String, List<StorageSnapshot>> taregtVolumeToSnapshot);

	public void getCatalogObjects();

}
