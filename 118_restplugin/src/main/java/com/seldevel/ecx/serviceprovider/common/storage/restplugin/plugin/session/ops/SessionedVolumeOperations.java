/*
 * Declares session-aware volume calls on a plugin: listing, lookup, deletion, cloning and
 * mounting, plus a name length limit and task-based split and restore calls. The task-based calls
 * take a TaskManager supplied by the caller. Split hands back a TaskProgressTracker, and the three
 * restore variants return a Future of the resulting volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginMountResult;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginCloneVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToAlternateVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToNewVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgressTracker;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;
import java.util.concurrent.Future;

public interface SessionedVolumeOperations {
	List<PluginVolume> findAll(String pluginHref);
	Optional<PluginVolume> findById(String pluginHref, String volumeHref);
	void delete(String pluginHref, String href);
	PluginVolume clone(String pluginHref, String sourceVolumeHref,
	                   PluginCloneVolumeRequest request);
	PluginMountResult mount(String pluginHref, String volumeHref,
	                        PluginMountVolumeRequest request);
	/**
	 * Takes no href, so this call does not ask for the limit per plugin or per volume.
	 */
	int getMaxNameLength();
	TaskProgressTracker split(String pluginHref, String volumeHref, TaskManager taskManager);
	/**
	 * Restore, restore to an alternate volume and restore to a new volume differ only in their
	 * request type. Each returns a java.util.concurrent Future, so callers obtain the volume with
	 * get(), which blocks until the work completes or fails.
	 */
	Future<PluginVolume> restore(String pluginHref, String volumeHref, PluginRestoreVolumeRequest restoreRequest, TaskManager taskManager);
	Future<PluginVolume> restoreToAlternateVolume(String pluginHref, String volumeHref, PluginRestoreVolumeToAlternateVolumeRequest request, TaskManager taskManager);
	Future<PluginVolume> restoreToNewVolume(String pluginHref, String volumeHref, PluginRestoreVolumeToNewVolumeRequest request, TaskManager taskManager);
}
