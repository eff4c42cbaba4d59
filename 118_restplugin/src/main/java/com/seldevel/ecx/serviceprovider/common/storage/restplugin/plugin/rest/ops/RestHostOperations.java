/*
 * Turns host operations into REST calls under the server id and the host segment, all sent through
 * one RestOperationsClient. Lists of hosts, and of a host's LUNs, fall back to empty lists when
 * the client returns nothing. Single lookups return the client's Optional as is. Create, map and
 * unmap are POSTs with a request body, and map and unmap use the common action names shared with
 * host groups.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostLuns;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHosts;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginHostCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.HostOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths.Actions.Common;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.PathWithAction;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestHostOperations implements HostOperations {

    private final RestOperationsClient client;

    public RestHostOperations(RestOperationsClient client) {
        this.client = client;
    }

    @Override
    public List<PluginHost> findAll(Session session, String serverId) {
        Optional<PluginHosts> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.HOST), PluginHosts.class, session);
        // The empty fallback comes from get returning absent, for instance when the server reports
        // the entity not found.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public Optional<PluginHost> findById(Session session, String serverId, String hostId) {
        // A host that cannot be found yields an absent Optional rather than an exception.
        return client.get(new SimplePath(Paths.SERVER, serverId, Paths.HOST, hostId), PluginHost.class, session);
    }

    @Override
    public PluginHost create(Session session, String serverId, PluginHostCreationRequest request) {
        // Create posts to the host collection path with no action and reads the reply as the new
        // host.
        return client.post(new SimplePath(Paths.SERVER, serverId, Paths.HOST), PluginHost.class, session, request);
    }

    @Override
    public PluginHostLun mapLun(Session session, String serverId, String hostId, PluginMapLunRequest request) {
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.HOST, hostId),
            Common.MAP), PluginHostLun.class, session, request);
    }

    @Override
    public List<PluginHostLun> findAllLuns(Session session, String serverId, String hostId) {
        // Reads the LUN collection nested under this host id via HOST_LUN, which is a different
        // path from the server-level LUN list in RestLunOperations.
        Optional<PluginHostLuns> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.HOST, hostId, Paths.HOST_LUN),
            PluginHostLuns.class, session);
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public void unmapLun(Session session, String serverId, String hostId, PluginUnmapLunFromHostRequest request) {
        // Body-only post: the unmap reply is not read, and nothing is returned to confirm the
        // change.
        client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.HOST, hostId), Common.UNMAP), session, request);
    }
}
