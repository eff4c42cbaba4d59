/*
 * Exposes consistency group operations without a Session parameter by wrapping each one in an
 * anonymous SessionedExecutor callback. Each public method captures its arguments in a callback
 * and hands that callback, with the stored Plugin, to the executor. When the executor runs the
 * callback, it forwards to plugin.consistencyGroup(), passing the Session it was given plus the
 * captured arguments. Whatever the executor returns is passed straight back to the caller. The
 * only state is the two fields set at construction, so the methods can be called in any order.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddReplicationScheduleToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddVolumeToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginConsistencyGroupCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginGetSnapshotReplicationProgressRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRemoveVolumesFromConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginTakeSnapshotOfConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedConsistencyGroupOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedConsistencyGroupOperationsAdapter implements SessionedConsistencyGroupOperations {

    /**
     * Runs every callback built below. How a Session is obtained, reused or released is left
     * entirely to it, so no method in this class creates or closes a Session itself.
     */
    private final SessionedExecutor executor;
    /**
     * Passed to the executor on each call. Inside each anonymous callback the name plugin means
     * the execute parameter, which shadows this field, so the forwarded call goes to whichever
     * Plugin the executor supplies.
     */
    private final Plugin plugin;

    /**
     * Both arguments are stored without checks. A null executor surfaces only when the first
     * operation runs, as a NullPointerException from executor.execute.
     */
    public SessionedConsistencyGroupOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginConsistencyGroup> findAll(final String serverId) {
        // serverId is declared final so the anonymous FindAll callback can capture it. The
        // returned list is not inspected or copied here.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginConsistencyGroup>() {
            public List<PluginConsistencyGroup> execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().findAll(session, serverId);
            }
        });
    }

    @Override
    public Optional<PluginConsistencyGroup> findById(final String serverId, final String cgId) {
        // The Optional is returned without being examined, so the caller must check whether a
        // group was found for this serverId and cgId.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginConsistencyGroup>() {
            public Optional<PluginConsistencyGroup> execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().findById(session, serverId, cgId);
            }
        });
    }

    @Override
    public PluginConsistencyGroup create(final String serverId, final PluginConsistencyGroupCreationRequest request) {
        // The creation request object is captured by reference. Changes made to it before the
        // executor runs the callback would be seen by the plugin.
        return executor.execute(plugin, new SessionedExecutor.Create<PluginConsistencyGroup>() {
            public PluginConsistencyGroup execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().create(session, serverId, request);
            }
        });
    }

    @Override
    public void delete(final String serverId, final String cgId) {
        // Delete callbacks return nothing, so the result of executor.execute is not used. Any
        // failure can reach the caller only as an exception.
        executor.execute(plugin, new SessionedExecutor.Delete() {
            public void execute(Plugin plugin, Session session) {
                plugin.consistencyGroup().delete(session, serverId, cgId);
            }
        });
    }

    @Override
    public PluginConsistencyGroup addVolume(final String serverId, final String cgId, final PluginAddVolumeToConsistencyGroupRequest request) {
        // Submitted as an Action. The callback returns the group that the plugin reports after the
        // volume is added.
        return executor.execute(plugin, new SessionedExecutor.Action<PluginConsistencyGroup>() {
            public PluginConsistencyGroup execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().addVolume(session, serverId, cgId, request);
            }
        });
    }

    @Override
    public PluginConsistencyGroup removeVolumes(final String serverId, final String cgId, final PluginRemoveVolumesFromConsistencyGroupRequest request) {
        // Uses the same Action pattern as addVolume. Which volumes are removed is carried entirely
        // by the request.
        return executor.execute(plugin, new SessionedExecutor.Action<PluginConsistencyGroup>() {
            public PluginConsistencyGroup execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().removeVolumes(session, serverId, cgId, request);
            }
        });
    }

    @Override
    public PluginConsistencyGroupSnapshot takeSnapshot(final String serverId,
                                                       final String cgId,
                                                       final PluginTakeSnapshotOfConsistencyGroupRequest request) {
        // Returns the snapshot of the whole group as the plugin reports it. The three arguments
        // are captured at the moment the callback is built.
        return executor.execute(plugin, new SessionedExecutor.Action<PluginConsistencyGroupSnapshot>() {
            public PluginConsistencyGroupSnapshot execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().takeSnapshot(session, serverId, cgId, request);
              }
        });
    }

    @Override
    public List<PluginConsistencyGroupSnapshot> findAllSnapshots(String serverId, String cgId) {
        // Unlike the other methods, serverId and cgId are not declared final here. The anonymous
        // class can capture them only because they are effectively final, so assigning to either
        // inside this method would stop it compiling.
        return executor.execute(plugin,
                new SessionedExecutor.FindAll<PluginConsistencyGroupSnapshot>() {
                    public List<PluginConsistencyGroupSnapshot> execute(Plugin plugin, Session session) {
                        return plugin.consistencyGroup().findAllSnapshots(session, serverId, cgId);
                    }
                });
    }

    @Override
    public void deleteSnapshot(final String serverId, final String cgId, final String snapshotId) {
        // Needs all three ids so the plugin can find the snapshot within its group on that server.
        // Like delete, this method returns nothing.
        executor.execute(plugin, new SessionedExecutor.Delete() {
            public void execute(Plugin plugin, Session session) {
                plugin.consistencyGroup().deleteSnapshot(session, serverId, cgId, snapshotId);
            }
        });
    }

    @Override
    public PluginConsistencyGroup.CgTarget ModifyReplicationSchedule(final String serverId, final String cgId,
            final PluginAddReplicationScheduleToConsistencyGroupRequest request) {
        // Submitted as a Create callback and forwarded to the four-argument create overload on the
        // consistency group API, which takes the group id and the schedule request. It returns a
        // CgTarget rather than a whole group. Because this method overrides the interface, its
        // capitalised name has to stay as written.
        return executor.execute(plugin, new SessionedExecutor.Create<PluginConsistencyGroup.CgTarget>() {
            public PluginConsistencyGroup.CgTarget execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().create(session, serverId, cgId, request);
            }
        });
    }

    @Override
    public PluginConsistencyGroupSnapshot findSnapWithReplicationStatus(final String serverId, final String cgId,
            final String snapshotId, final PluginGetSnapshotReplicationProgressRequest progressRequest) {
        // Also submitted as a Create callback. The progress request goes to the plugin together
        // with the snapshot id, and the returned snapshot is whatever the plugin builds for that
        // request.
        return executor.execute(plugin, new SessionedExecutor.Create<PluginConsistencyGroupSnapshot>() {
            public PluginConsistencyGroupSnapshot execute(Plugin plugin, Session session) {
                return plugin.consistencyGroup().findSnapWithReplicationStatus(session, serverId, cgId, snapshotId, progressRequest);
            }
        });
    }
}
