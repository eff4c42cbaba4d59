/*
 * Maps host group listing and LUN mapping onto REST calls through a RestOperationsClient, using
 * paths under the server id and the hostgroup segment. Listing falls back to an empty list when
 * nothing comes back. Mapping and unmapping post a request body to the group's path plus the
 * common map or unmap action.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroupLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroups;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.HostGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths.Actions.Common;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.PathWithAction;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestHostGroupOperations implements HostGroupOperations {

    /**
     * Every call goes through this final client, which performs the session check and the error
     * translation.
     */
    private final RestOperationsClient client;

    public RestHostGroupOperations(RestOperationsClient client) {
        this.client = client;
    }

    @Override
    public List<PluginHostGroup> findAll(Session session, String serverId) {
        Optional<PluginHostGroups> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.HOST_GROUP), PluginHostGroups.class, session);
        // An absent response becomes a new empty list, so callers need no null check.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public PluginHostGroupLun mapLun(Session session, String serverId, String hostGroupId, PluginMapLunRequest request) {
        // Returns the host group LUN record that the server sends in reply to the map action.
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.HOST_GROUP, hostGroupId),
            Common.MAP), PluginHostGroupLun.class, session, request);
    }

    @Override
    public void unmapLun(Session session, String serverId, String hostGroupId, PluginUnmapLunFromHostGroupRequest request) {
        // Uses the body-only post overload, so no reply content is read. Failures still surface as
        // AuthenticationFailedException or RestPluginException.
        client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.HOST_GROUP, hostGroupId),
            Common.UNMAP), session, request);
    }

}
