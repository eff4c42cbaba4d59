/*
 * Declares the consistency group operations a storage plugin exposes: listing and lookup, creation
 * and deletion, volume membership, group snapshots and replication. Every method is scoped by a
 * Session and a storage id, and most also take a consistency group id. Lookups wrap their result
 * in the commons utility Optional imported here, not java.util.Optional.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddReplicationScheduleToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddVolumeToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginConsistencyGroupCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginGetSnapshotReplicationProgressRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRemoveVolumesFromConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginTakeSnapshotOfConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface ConsistencyGroupOperations {

	List<PluginConsistencyGroup> findAll(Session session, String storageId);
	
	Optional<PluginConsistencyGroup> findById(Session session, String storageId, String consistencyGroupId);
	
	PluginConsistencyGroup create(Session session, String storageId, PluginConsistencyGroupCreationRequest request);
	
	void delete(Session session, String storageId, String consistencyGroupId);
	
	/**
	 * Adding takes a single-volume request while removing takes a request named for several
	 * volumes, and both return a PluginConsistencyGroup.
	 */
	PluginConsistencyGroup addVolume(Session session, String storageId, String consistencyGroupId, PluginAddVolumeToConsistencyGroupRequest request);
	
	PluginConsistencyGroup removeVolumes(Session session, String storageId, String consistencyGroupId, PluginRemoveVolumesFromConsistencyGroupRequest request);
	
	PluginConsistencyGroupSnapshot takeSnapshot(Session session, String storageId, String consistencyGroupId, PluginTakeSnapshotOfConsistencyGroupRequest request);
	
	List<PluginConsistencyGroupSnapshot> findAllSnapshots(Session session, String storageId, String consistencyGroupId);
	
	/**
	 * A group snapshot is addressed by both the group id and the snapshot id, never by the
	 * snapshot id alone.
	 */
	void deleteSnapshot(Session session, String storageId, String consistencyGroupId, String snapshotId);
	
	/**
	 * Overloads create by parameter type. A replication schedule request needs an existing group
	 * id and yields a CgTarget nested in PluginConsistencyGroup, not a whole group.
	 */
	PluginConsistencyGroup.CgTarget create(Session session, String storageId, String consistencyGroupId, PluginAddReplicationScheduleToConsistencyGroupRequest request);

	/**
	 * Takes a second, remote storage id alongside the local one. It returns a single snapshot
	 * rather than an Optional, so an absent result is not expressed in the signature.
	 */
	PluginConsistencyGroupSnapshot findSnapWithReplicationStatus(Session session, String storageId, String cgId,
			String remoteStorageId, PluginGetSnapshotReplicationProgressRequest request);
	
	
}
