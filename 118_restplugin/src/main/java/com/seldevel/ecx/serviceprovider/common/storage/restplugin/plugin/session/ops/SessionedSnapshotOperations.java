/*
 * Declares session-aware snapshot calls on a plugin, each scoped to a source volume: list, lookup,
 * create and delete. Every call needs both the plugin href and the volume href, and lookup and
 * deletion also need the snapshot href.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginSnapshotCreationRequest;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedSnapshotOperations {
	List<PluginSnapshot> findAll(String pluginHref, String volumeHref);
	Optional<PluginSnapshot> findById(String pluginHref, String volumeHref, String snapHref);
	PluginSnapshot create(String pluginHref, String sourceVolumeHref,
	                              PluginSnapshotCreationRequest creationRequest);
	void delete(String pluginHref, String sourceVolumeHref, String snapshotHref);
}
