/*
 * Gives read-only access to a server's networks through a RestOperationsClient, with paths built
 * from the server id, the network segment and, for a single network, its id. Listing returns an
 * empty list when nothing comes back, and a single lookup returns the client's Optional unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetwork;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetworks;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.NetworkOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestNetworkOperations implements NetworkOperations {

    private final RestOperationsClient client;

    public RestNetworkOperations(RestOperationsClient client) {
        this.client = client;
    }

    @Override
    public List<PluginNetwork> findAll(Session session, String serverId) {
        Optional<PluginNetworks> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.NETWORK), PluginNetworks.class, session);
        // CollectionReducer unwraps PluginNetworks into a list, and an absent response becomes a
        // new empty list.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public Optional<PluginNetwork> findById(Session session, String serverId, String networkId) {
        // A missing network comes back as an absent Optional, since get turns not-found into
        // empty.
        return client.get(new SimplePath(Paths.SERVER, serverId, Paths.NETWORK, networkId), PluginNetwork.class, session);
    }
}
