/*
 * Declares volume snapshot operations: list, lookup, create and delete. Each is addressed by
 * Session, storage id and volume id, so every snapshot is reached through its parent volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginSnapshotCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SnapshotOperations {

	List<PluginSnapshot> findAll(Session session, String storageId, String volumeId);
	
	/**
	 * Lookup needs both the volume id and the snapshot id, and wraps the result in the commons
	 * Optional.
	 */
	Optional<PluginSnapshot> findById(Session session, String storageId, String volumeId, String snapshotId);
	
	PluginSnapshot create(Session session, String storageId, String volumeId, PluginSnapshotCreationRequest request);

	void delete(Session session, String storageId, String volumeId, String snapshotId);
	
}
