/*
 * Reads server LUNs and brings a LUN online through a RestOperationsClient, using paths under the
 * server id and the lun segment. The list read falls back to an empty list, and the single read
 * returns the client's Optional. The online action is a POST that sends no body and reads no
 * reply.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServerLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServerLuns;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.LunOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.PathWithAction;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestLunOperations implements LunOperations {

    private final RestOperationsClient client;

    public RestLunOperations(RestOperationsClient client) {
        this.client = client;
    }

    @Override
    public List<PluginServerLun> findAll(Session session, String serverId) {
        Optional<PluginServerLuns> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.LUN),
            PluginServerLuns.class, session);
        // An absent response gives a new empty list rather than null.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public Optional<PluginServerLun> findById(Session session, String serverId, String lunId) {
        return client.get(new SimplePath(Paths.SERVER, serverId, Paths.LUN, lunId), PluginServerLun.class, session);
    }

    @Override
    public void online(Session session, String serverId, String lunId) {
        // Uses the session-only post overload on the LUN's own path plus the online action. Any
        // error other than 401 becomes RestPluginException.
        client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.LUN, lunId), Paths.Actions.Lun.ONLINE), session);
    }

}
