/*
 * Fetches a task by id with a GET on "task", taskId, and lets the caller choose the PluginTask
 * subtype the client deserializes into.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.TaskOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.Objects;

public class RestTaskOperations implements TaskOperations {
	private final RestOperationsClient client;

	public RestTaskOperations(RestOperationsClient client) {
		// A null client fails here with NullPointerException at construction instead of later on
		// the first lookup.
		this.client = Objects.requireNonNull(client);
	}

	@Override
	public <T extends PluginTask<?>> Optional<T> findById(Session session, String taskId, Class<T> taskType) {
		return client.get(new SimplePath("task", taskId), taskType, session);
	}
}
