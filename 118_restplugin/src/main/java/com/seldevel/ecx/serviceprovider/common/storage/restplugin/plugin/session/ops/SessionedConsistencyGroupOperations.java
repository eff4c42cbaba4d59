/*
 * Declares the session-aware calls for consistency groups on a plugin: listing, lookup, creation
 * and deletion, adding and removing volumes, taking and reading group snapshots, and changing
 * replication schedules. Every call takes the plugin href first, and group-specific calls add the
 * group href, so groups are addressed by href rather than by object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddReplicationScheduleToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddVolumeToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginConsistencyGroupCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginGetSnapshotReplicationProgressRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRemoveVolumesFromConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginTakeSnapshotOfConsistencyGroupRequest;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedConsistencyGroupOperations {
	List<PluginConsistencyGroup> findAll(String pluginHref);
	/**
	 * Absence is reported through the imported utility Optional rather than java.util.Optional, so
	 * callers must use that type's API.
	 */
	Optional<PluginConsistencyGroup> findById(String pluginHref, String cgHref);

	PluginConsistencyGroup create(String pluginHref, PluginConsistencyGroupCreationRequest request);

	void delete(String pluginHref, String cgHref);

	/**
	 * Membership changes return the updated group, so callers can read the new state without a
	 * second lookup.
	 */
	PluginConsistencyGroup addVolume(String pluginHref, String cgHref,
	                                 PluginAddVolumeToConsistencyGroupRequest request);

	PluginConsistencyGroup removeVolumes(String pluginHref, String cgHref,
	                                     PluginRemoveVolumesFromConsistencyGroupRequest request);

	PluginConsistencyGroupSnapshot takeSnapshot(String pluginHref, String cgHref,
	                                            PluginTakeSnapshotOfConsistencyGroupRequest request);
	List<PluginConsistencyGroupSnapshot> findAllSnapshots(String pluginHref, String cgHref);
	/**
	 * Unlike findAllSnapshots, this fetches one snapshot by href and carries a
	 * replication-progress request with it, and its result is returned directly rather than
	 * wrapped in Optional.
	 */
	PluginConsistencyGroupSnapshot findSnapWithReplicationStatus(String pluginHref, String cgHref,
	                           String snapHref, PluginGetSnapshotReplicationProgressRequest replicationRequest);
	void deleteSnapshot(String pluginHref, String href, String snapHref);

	/**
	 * Returns the group's CgTarget, a type nested in PluginConsistencyGroup, rather than the whole
	 * group.
	 */
	PluginConsistencyGroup.CgTarget ModifyReplicationSchedule(String pluginHref, String cgHref,
	                     PluginAddReplicationScheduleToConsistencyGroupRequest replicationRequest);


}
