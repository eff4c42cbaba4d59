/*
 * Reads a server's pools through a RestOperationsClient, with paths built from the server id, the
 * pool segment and, for one pool, its id. Listing returns an empty list when nothing comes back,
 * and a lookup returns the client's Optional unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPool;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPools;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.PoolOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestPoolOperations implements PoolOperations {

    private final RestOperationsClient client;

    public RestPoolOperations(RestOperationsClient client) {
        this.client = client;
    }

    @Override
    public List<PluginPool> findAll(Session session, String serverId) {
        Optional<PluginPools> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.POOL), PluginPools.class, session);
        // An absent response becomes a new empty list; otherwise CollectionReducer unwraps the
        // PluginPools wrapper.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public Optional<PluginPool> findById(Session session, String serverId, String poolId) {
        // A missing pool comes back as an absent Optional, not as an exception.
        return client.get(new SimplePath(Paths.SERVER, serverId, Paths.POOL, poolId), PluginPool.class, session);
    }
}
