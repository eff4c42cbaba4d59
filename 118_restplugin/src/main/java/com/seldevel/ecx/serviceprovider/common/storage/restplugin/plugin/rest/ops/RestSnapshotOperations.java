/*
 * Makes snapshot calls against the REST API, all under the path "server", serverId, "volume",
 * volumeId, "snapshot". GET lists snapshots or reads one, POST creates one from a request body,
 * and DELETE removes one by id. Every call goes through the shared RestOperationsClient with the
 * caller's session.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshots;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginSnapshotCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.SnapshotOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestSnapshotOperations implements SnapshotOperations {
	private final RestOperationsClient client;

	public RestSnapshotOperations(RestOperationsClient client) {
		this.client = client;
	}

	@Override
	public List<PluginSnapshot> findAll(Session session, String serverId, String volumeId) {
		// The PluginSnapshots wrapper is reduced to its list, and an absent result becomes a new
		// empty ArrayList.
		return client.get(new SimplePath("server", serverId, "volume", volumeId, "snapshot"), PluginSnapshots.class, session)
			.map(new CollectionReducer<PluginSnapshot>())
			.orElse(new ArrayList<PluginSnapshot>());
	}

	@Override
	public Optional<PluginSnapshot> findById(Session session, String serverId, String volumeId, String snapshotId) {
		return client.get(
			new SimplePath("server", serverId, "volume", volumeId, "snapshot", snapshotId),
			PluginSnapshot.class,
			session
		);
	}

	@Override
	public PluginSnapshot create(Session session, String serverId, String volumeId, PluginSnapshotCreationRequest request) {
		// Unlike the lookups, create returns the deserialized PluginSnapshot directly instead of
		// wrapping it in Optional. The POST goes to the collection path, which has no snapshot id.
		return client.post(
			new SimplePath("server", serverId, "volume", volumeId, "snapshot"),
			PluginSnapshot.class,
			session,
			request
		);
	}

	@Override
	public void delete(Session session, String serverId, String volumeId, String snapshotId) {
		// The snapshot id is the last path component, and nothing is returned to the caller.
		client.delete(
			new SimplePath("server", serverId, "volume", volumeId, "snapshot", snapshotId),
			session
		);
	}
}
