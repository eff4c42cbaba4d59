/*
 * Exposes LUN lookup and bring-online operations without a Session parameter. Each method wraps
 * its call in an anonymous SessionedExecutor callback, and that callback forwards to plugin.lun()
 * with the Session the executor supplies. The executor's result is returned unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServerLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedLunOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedLunOperationsAdapter implements SessionedLunOperations {

    /**
     * Responsible for supplying the Session to each callback.
     */
    private final SessionedExecutor executor;
    private final Plugin plugin;

    /**
     * Stores both arguments without checks. A null executor fails on the first call.
     */
    public SessionedLunOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginServerLun> findAll(final String serverId) {
        // serverId is captured as final, and the list the plugin returns is handed straight back.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginServerLun>() {
            public List<PluginServerLun> execute(Plugin plugin, Session session) {
                return plugin.lun().findAll(session, serverId);
            }
        });
    }

    @Override
    public Optional<PluginServerLun> findById(final String serverId, final String lunId) {
        // The Optional is not inspected here, so a missing LUN is for the caller to handle.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginServerLun>() {
            public Optional<PluginServerLun> execute(Plugin plugin, Session session) {
                return plugin.lun().findById(session, serverId, lunId);
            }
        });
    }

    @Override
    public void online(final String serverId, final String lunId) {
        // A VoidAction is used because online returns nothing, so failures can reach the caller
        // only as exceptions.
        executor.execute(plugin, new SessionedExecutor.VoidAction() {
            public void execute(Plugin plugin, Session session) {
                plugin.lun().online(session, serverId, lunId);
            }
        });
    }
}
