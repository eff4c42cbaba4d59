/*
 * Declares volume operations for one storage under a Session: listing, lookup, deletion, cloning,
 * mounting, splitting and three kinds of restore. Most calls return their result directly. Split
 * and the restores take a TaskManager and return a TaskProgressTracker or a Future instead, so the
 * caller waits on or polls the outcome rather than receiving it inline.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginMountResult;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginCloneVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToAlternateVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToNewVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgressTracker;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;
import java.util.concurrent.Future;

public interface VolumeOperations {

	List<PluginVolume> findAll(Session session, String storageId);
	
	Optional<PluginVolume> findById(Session session, String storageId, String volumeId);
	
	void delete(Session session, String storageId, String volumeId);
	
	/**
	 * Clone returns a PluginVolume directly, unlike the restores, which wrap theirs in a Future.
	 */
	PluginVolume clone(Session session, String storageId, String volumeId, PluginCloneVolumeRequest request);
	
	PluginMountResult mount(Session session, String storageId, String volumeId, PluginMountVolumeRequest request);
	
	/**
	 * Split reports through the returned tracker rather than yielding a volume.
	 */
	TaskProgressTracker split(Session session, String storageId, String volumeId, TaskManager taskManager);
	
	/**
	 * The three restore variants differ only in their request type. Each yields a PluginVolume
	 * through a Future, whose get blocks until the Future completes.
	 */
	Future<PluginVolume> restore(Session session, String storageId, String volumeId, PluginRestoreVolumeRequest request, TaskManager taskManager);

	Future<PluginVolume> restoreToAlternateVolume(Session session, String storageId, String volumeId, PluginRestoreVolumeToAlternateVolumeRequest input, TaskManager taskManager);

	Future<PluginVolume> restoreToNewVolume(Session session, String storageId, String volumeId, PluginRestoreVolumeToNewVolumeRequest request, TaskManager taskManager);
	
}
