/*
 * Exposes read-only storage pool lookups without a Session parameter. Each lookup is wrapped in an
 * anonymous SessionedExecutor callback that forwards to plugin.pool() with the executor-supplied
 * Session and the captured ids.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPool;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedPoolOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedPoolOperationsAdapter implements SessionedPoolOperations {

    /**
     * Receives each callback and decides how its Session is provided.
     */
    private final SessionedExecutor executor;
    private final Plugin plugin;

    /**
     * Stored as given without null checks. A null executor surfaces only when a lookup is first
     * made.
     */
    public SessionedPoolOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginPool> findAll(final String serverId) {
        // Inside the callback, plugin is the execute parameter, which shadows the field.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginPool>() {
            public List<PluginPool> execute(Plugin plugin, Session session) {
                return plugin.pool().findAll(session, serverId);
            }
        });
    }

    @Override
    public Optional<PluginPool> findById(final String serverId, final String poolId) {
        // The Optional is passed back untouched, so callers must check whether the pool exists.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginPool>() {
            public Optional<PluginPool> execute(Plugin plugin, Session session) {
                return plugin.pool().findById(session, serverId, poolId);
            }
        });
    }
}
