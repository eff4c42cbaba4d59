/*
 * Exposes host group operations without a Session parameter. Each method wraps its call in an
 * anonymous SessionedExecutor callback, and that callback forwards to plugin.hostGroup() with the
 * Session the executor supplies plus the captured arguments. The class keeps no state beyond the
 * two fields set in the constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroupLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedHostGroupOperations;

import java.util.List;

public class SessionedHostGroupOperationsAdapter implements SessionedHostGroupOperations {

    /**
     * Decides how each callback gets its Session. This class never touches one directly.
     */
    private final SessionedExecutor executor;
    private final Plugin plugin;

    /**
     * No validation is done here. A null executor fails only when an operation is first called.
     */
    public SessionedHostGroupOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginHostGroup> findAll(final String serverId) {
        // Inside the callback, plugin refers to the execute parameter rather than the field.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginHostGroup>() {
            public List<PluginHostGroup> execute(Plugin plugin, Session session) {
                return plugin.hostGroup().findAll(session, serverId);
            }
        });
    }

    @Override
    public PluginHostGroupLun mapLun(final String serverId,
                                     final String hostGroupId,
                                     final PluginMapLunRequest request) {
        // Submitted as an Action, so the LUN mapping the plugin returns comes back to the caller.
        return executor.execute(plugin, new SessionedExecutor.Action<PluginHostGroupLun>() {
            public PluginHostGroupLun execute(Plugin plugin, Session session) {
                return plugin.hostGroup().mapLun(session, serverId, hostGroupId, request);
            }
        });
    }

    @Override
    public void unmapLun(final String serverId, final String hostGroupId, final PluginUnmapLunFromHostGroupRequest request) {
        // A VoidAction is used because the plugin's unmap returns nothing, so any failure can
        // reach the caller only as an exception.
        executor.execute(plugin, new SessionedExecutor.VoidAction() {
            public void execute(Plugin plugin, Session session) {
                plugin.hostGroup().unmapLun(session, serverId, hostGroupId, request);
            }
        });
    }
}
