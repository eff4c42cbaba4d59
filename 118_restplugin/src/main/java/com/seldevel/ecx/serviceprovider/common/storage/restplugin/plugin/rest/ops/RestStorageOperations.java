/*
 * Reads the storage description with one GET on the "storage" path through the shared
 * RestOperationsClient and deserializes it into PluginStorage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.StorageOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

public class RestStorageOperations implements StorageOperations {
	private final RestOperationsClient client;

	public RestStorageOperations(RestOperationsClient client) {
		this.client = client;
	}

	@Override
	public Optional<PluginStorage> find(Session session) {
		// The path does not depend on any server id, and the client's Optional is returned
		// untouched.
		return client.get(new SimplePath("storage"), PluginStorage.class, session);
	}
}
