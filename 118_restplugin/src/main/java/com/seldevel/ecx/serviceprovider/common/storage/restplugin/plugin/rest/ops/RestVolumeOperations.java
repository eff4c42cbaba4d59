/*
 * Makes volume calls against the REST API, with every path rooted at "server", serverId, "volume"
 * through volumePath. Lookups and delete map to GET and DELETE on that path. Clone and mount POST
 * to the volume path with an "action" query and return the response body directly. Split and the
 * three restore variants are asynchronous: the POST answers with a PluginTaskReceipt, which the
 * passed TaskManager turns into a progress tracker or a Future of the resulting volume. The only
 * state held is the client.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginMountResult;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTaskReceipt;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolumes;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginCloneVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToAlternateVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToNewVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.VolumeOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.PathWithAction;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgressTracker;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class RestVolumeOperations implements VolumeOperations {
	private final RestOperationsClient client;

	public RestVolumeOperations(RestOperationsClient client) {
		this.client = client;
	}

	@Override
	public List<PluginVolume> findAll(Session session, String serverId) {
		// findAll passes no extra components, so the path ends at "volume", and an absent result
		// yields a new empty ArrayList.
		return client.get(volumePath(serverId), PluginVolumes.class, session)
			.map(new CollectionReducer<PluginVolume>())
			.orElse(new ArrayList<PluginVolume>());
	}

	/**
	 * Builds "server", serverId, "volume" and appends the given components after it. For example,
	 * volumePath("s1", "v7") gives the components "server", "s1", "volume", "v7".
	 */
	private static SimplePath volumePath(String serverId, String... components) {
		return new SimplePath("server", serverId, "volume").append(components);
	}

	@Override
	public Optional<PluginVolume> findById(Session session, String serverId, String volumeId) {
		return client.get(volumePath(serverId, volumeId), PluginVolume.class, session);
	}

	@Override
	public void delete(Session session, String serverId, String volumeId) {
		client.delete(volumePath(serverId, volumeId), session);
	}

	@Override
	public PluginVolume clone(Session session, String serverId, String volumeId, PluginCloneVolumeRequest request) {
		// The path is the volume path with action "clone" added as a query, so the URL ends in
		// "?action=clone", and the cloned volume comes back in the response.
		return client.post(
			new PathWithAction(volumePath(serverId, volumeId), "clone"),
			PluginVolume.class,
			session,
			request
		);
	}

	@Override
	public PluginMountResult mount(Session session, String serverId, String volumeId, PluginMountVolumeRequest request) {
		return client.post(
			new PathWithAction(volumePath(serverId, volumeId), "mount"),
			PluginMountResult.class,
			session,
			request
		);
	}

	@Override
	public TaskProgressTracker split(Session session, String serverId, String volumeId, TaskManager taskManager) {
		// This POST sends no request body, and the reply is only a receipt, not the outcome of the
		// split.
		PluginTaskReceipt receipt = client.post(
			new PathWithAction(volumePath(serverId, volumeId), "split"),
			PluginTaskReceipt.class,
			session
		);

		// Progress is followed by the TaskManager from the receipt.
		return taskManager.trackProgress(receipt);
	}

	@Override
	public Future<PluginVolume> restore(Session session, String serverId, String volumeId, PluginRestoreVolumeRequest request, TaskManager taskManager) {
		// This uses the action "restore". The three restore variants differ only in action name
		// and request type.
		PathWithAction path = new PathWithAction(volumePath(serverId, volumeId), "restore");
		return executeRestoreTask(session, request, path, taskManager);
	}

	/**
	 * Shared by all restore variants: it posts the request, takes the receipt, and asks the
	 * TaskManager for a Future of the PluginVolume the task produces. The type parameter R lets
	 * each request type pass through unchanged.
	 */
	private <R> Future<PluginVolume> executeRestoreTask(Session session, R request, PathWithAction path, TaskManager taskManager) {
		PluginTaskReceipt receipt = client.post(
			path,
			PluginTaskReceipt.class,
			session,
			request
		);

		return taskManager.findResults(receipt, PluginVolumeTask.class);
	}

	/**
	 * A named subclass is needed because Java has no class literal for PluginTask<PluginVolume>.
	 * It gives findResults a Class token that carries the PluginVolume type argument.
	 */
	private static class PluginVolumeTask extends PluginTask<PluginVolume> {}

	@Override
	public Future<PluginVolume> restoreToAlternateVolume(Session session, String serverId, String volumeId, PluginRestoreVolumeToAlternateVolumeRequest request, TaskManager taskManager) {
		// This uses the action "restore-to-alternate" and otherwise follows the same flow as
		// restore.
		PathWithAction path = new PathWithAction(volumePath(serverId, volumeId), "restore-to-alternate");
		return executeRestoreTask(session, request, path, taskManager);
	}

	@Override
	public Future<PluginVolume> restoreToNewVolume(Session session, String serverId, String volumeId, PluginRestoreVolumeToNewVolumeRequest request, TaskManager taskManager) {
		// This uses the action "restore-to-new" and otherwise follows the same flow as restore.
		PathWithAction path = new PathWithAction(volumePath(serverId, volumeId), "restore-to-new");
		return executeRestoreTask(session, request, path, taskManager);
	}
}
