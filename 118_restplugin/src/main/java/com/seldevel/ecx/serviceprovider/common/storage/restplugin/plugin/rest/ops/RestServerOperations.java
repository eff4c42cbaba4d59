/*
 * Reads server records from the plugin's REST API. Each method builds a path starting with
 * "server" and issues a GET through the shared RestOperationsClient with the caller's session, and
 * the client deserializes the reply into the requested domain type. List lookups unwrap the
 * collection wrapper with CollectionReducer, while single lookups return the client's Optional
 * unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArray;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArrays;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServers;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSystemProperties;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.ServerOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestServerOperations implements ServerOperations {
	private final RestOperationsClient client;

	public RestServerOperations(RestOperationsClient client) {
		this.client = client;
	}

	@Override
	public List<PluginServer> findAll(Session session) {
		// An absent response yields a new empty ArrayList, so callers get an empty list rather
		// than null.
		return client.get(new SimplePath("server"), PluginServers.class, session).map(new CollectionReducer<PluginServer>()).orElse(new ArrayList<PluginServer>());
	}

	@Override
	public Optional<PluginServer> findById(Session session, String serverId) {
		// An empty Optional is passed straight through, and the caller decides what a missing
		// server means.
		return client.get(new SimplePath("server", serverId), PluginServer.class, session);
	}

	@Override
	public Optional<PluginSystemProperties> findSystemPropertiesById(Session session, String serverId) {
		// The path components are "server", the server id, then "system".
		return client.get(new SimplePath("server", serverId, "system"), PluginSystemProperties.class, session);
	}

	@Override
	public List<PluginRemoteArray> findRemoteArrays(Session session, String serverId) {
		// This uses the same unwrap-or-empty pattern as findAll, under "server", serverId,
		// "remotearray".
		return client.get(new SimplePath("server", serverId, "remotearray"), PluginRemoteArrays.class, session)
			.map(new CollectionReducer<PluginRemoteArray>())
			.orElse(new ArrayList<PluginRemoteArray>());
	}
}
