/*
 * Exposes volume snapshot operations without a Session parameter. Each method captures its ids and
 * request in an anonymous SessionedExecutor callback, and that callback forwards to
 * plugin.snapshot() with the Session the executor supplies. Every snapshot operation is scoped by
 * both serverId and volumeId.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginSnapshotCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedSnapshotOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedSnapshotOperationsAdapter implements SessionedSnapshotOperations {

    /**
     * Runs each callback and is responsible for providing its Session.
     */
    private final SessionedExecutor executor;
    private final Plugin plugin;

    /**
     * No validation is done. A null executor fails only when an operation is first called.
     */
    public SessionedSnapshotOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginSnapshot> findAll(final String serverId, final String volumeId) {
        // Lists snapshots for a single volume, so both ids are captured for the plugin call.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginSnapshot>() {
            public List<PluginSnapshot> execute(Plugin plugin, Session session) {
                return plugin.snapshot().findAll(session, serverId, volumeId);
            }
        });
    }

    @Override
    public Optional<PluginSnapshot> findById(final String serverId, final String volumeId, final String snapshotId) {
        // Needs all three ids. An absent snapshot is reported only through the returned Optional.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginSnapshot>() {
            public Optional<PluginSnapshot> execute(Plugin plugin, Session session) {
                return plugin.snapshot().findById(session, serverId, volumeId, snapshotId);
            }
        });
    }

    @Override
    public PluginSnapshot create(final String serverId, final String volumeId, final PluginSnapshotCreationRequest request) {
        // The creation request is read by the plugin only when the executor runs the callback.
        return executor.execute(plugin, new SessionedExecutor.Create<PluginSnapshot>() {
            public PluginSnapshot execute(Plugin plugin, Session session) {
                return plugin.snapshot().create(session, serverId, volumeId, request);
            }
        });
    }

    @Override
    public void delete(final String serverId, final String volumeId, final String snapshotId) {
        // A Delete callback returns nothing, so the executor's result is not used and any failure
        // reaches the caller only as an exception.
        executor.execute(plugin, new SessionedExecutor.Delete() {
            public void execute(Plugin plugin, Session session) {
                plugin.snapshot().delete(session, serverId, volumeId, snapshotId);
            }
        });
    }
}
