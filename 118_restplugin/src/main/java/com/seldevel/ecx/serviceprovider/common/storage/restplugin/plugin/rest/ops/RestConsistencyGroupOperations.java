/*
 * Carries out consistency group operations as REST calls through a RestOperationsClient, making
 * one call per method and keeping no state between calls. Each method builds a path from the
 * server id, the consistencygroup segment and any ids below it. For verbs other than plain create,
 * read and delete it adds an action name with PathWithAction. Reads return empty lists or absent
 * Optionals when the client reports nothing found. Writes surface the client's translation of 401
 * into AuthenticationFailedException and of other failures into RestPluginException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshots;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroups;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddReplicationScheduleToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddVolumeToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginConsistencyGroupCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginGetSnapshotReplicationProgressRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRemoveVolumesFromConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginTakeSnapshotOfConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.ConsistencyGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.OperationsConstants.Paths.Actions;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.PathWithAction;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.List;

public class RestConsistencyGroupOperations implements ConsistencyGroupOperations {

    /**
     * Every call goes through this client, which checks the session, resolves the path against its
     * base URL and translates call failures.
     */
    private final RestOperationsClient client;

    public RestConsistencyGroupOperations(RestOperationsClient client) {
        this.client = client;
    }

    @Override
    public List<PluginConsistencyGroup> findAll(Session session, String serverId) {
        Optional<PluginConsistencyGroups> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP),
            PluginConsistencyGroups.class, session);
        // An absent response, such as the not-found case of get, gives a new empty list instead of
        // null; otherwise CollectionReducer unwraps the collection wrapper.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public Optional<PluginConsistencyGroup> findById(Session session, String serverId, String cgId) {
        // Returns the client's Optional unchanged, so a missing group comes back absent rather
        // than as an exception.
        return client.get(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId), PluginConsistencyGroup.class, session);
    }

    @Override
    public PluginConsistencyGroup create(Session session, String serverId, PluginConsistencyGroupCreationRequest request) {
        // Create posts to the collection path with no action and reads the server's reply as the
        // new group.
        return client.post(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP), PluginConsistencyGroup.class, session, request);
    }

    @Override
    public void delete(Session session, String serverId, String cgId) {
        client.delete(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId), session);
    }

    @Override
    public PluginConsistencyGroup addVolume(Session session, String serverId, String cgId, PluginAddVolumeToConsistencyGroupRequest request) {
        // Group actions are POSTs to the group's own path with an action suffix, here add-volume,
        // and they return the updated group as the server sends it.
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId),
            Actions.ConsistencyGroup.ADD_VOLUME), PluginConsistencyGroup.class, session, request);
    }

    @Override
    public PluginConsistencyGroup removeVolumes(Session session, String serverId, String cgId, PluginRemoveVolumesFromConsistencyGroupRequest request) {
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId),
            Actions.ConsistencyGroup.REMOVE_VOLUMES), PluginConsistencyGroup.class, session, request);
    }

    @Override
    public PluginConsistencyGroupSnapshot takeSnapshot(Session session, String serverId, String cgId, PluginTakeSnapshotOfConsistencyGroupRequest request) {
        // Unlike the volume actions, this reply is read as a snapshot rather than as the group.
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId),
            Actions.ConsistencyGroup.TAKE_SNAPSHOT), PluginConsistencyGroupSnapshot.class, session, request);
    }

    @Override
    public List<PluginConsistencyGroupSnapshot> findAllSnapshots(Session session, String serverId, String cgId) {
        Optional<PluginConsistencyGroupSnapshots> response = client.get(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId, Paths.CONSISTENCY_GROUP_SNAPSHOT),
            PluginConsistencyGroupSnapshots.class, session);
        // Uses the same empty-list fallback as findAll, over the snapshot segment under this
        // group.
        return response.map(new CollectionReducer<>()).orElse(new ArrayList<>());
    }

    @Override
    public void deleteSnapshot(Session session, String serverId, String cgId, String snapshotId) {
        // Deletes by path alone, built from server, server id, consistencygroup, group id,
        // snapshot segment and snapshot id.
        client.delete(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId, Paths.CONSISTENCY_GROUP_SNAPSHOT, snapshotId), session);

    }

    /**
     * Overloads create by its arity: it adds a replication target through the
     * add-replication-target action and reads back only the CgTarget, not the whole group.
     */
    @Override
    public PluginConsistencyGroup.CgTarget create(Session session, String serverId, String cgId, PluginAddReplicationScheduleToConsistencyGroupRequest request) {
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId),
            Actions.ConsistencyGroup.Add_REPLICATION_TARGET), PluginConsistencyGroup.CgTarget.class, session, request);
    }

    @Override
    public PluginConsistencyGroupSnapshot findSnapWithReplicationStatus(Session session, String serverId, String cgId,
                                                                        String snapshotId, PluginGetSnapshotReplicationProgressRequest
                                                                            request) {
        // Progress is read with a POST that carries the request body. The path ends with the
        // snapshot id followed by the get-progress action, and the reply is read as the snapshot.
        return client.post(new PathWithAction(new SimplePath(Paths.SERVER, serverId, Paths.CONSISTENCY_GROUP, cgId,
            Paths.CONSISTENCY_GROUP_SNAPSHOT, snapshotId), Actions.Snapshot.GET_PROGRESS),
            PluginConsistencyGroupSnapshot.class, session, request);
    }
}
