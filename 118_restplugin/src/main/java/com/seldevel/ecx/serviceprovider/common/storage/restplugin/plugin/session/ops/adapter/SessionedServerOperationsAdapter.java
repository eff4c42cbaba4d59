/*
 * Exposes storage server queries without a Session parameter. Each method wraps its query in an
 * anonymous SessionedExecutor callback that forwards to plugin.server(). Only findAll takes no id,
 * so it is the natural entry point for obtaining the server ids that the other methods need.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArray;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSystemProperties;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedServerOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedServerOperationsAdapter implements SessionedServerOperations {

    /**
     * Provides the Session each callback runs with.
     */
    private final SessionedExecutor executor;
    private final Plugin plugin;

    /**
     * Both arguments are stored unchecked. A null executor fails with NullPointerException at the
     * first call.
     */
    public SessionedServerOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginServer> findAll() {
        // The callback takes no captured arguments. It asks the plugin for every server visible
        // through the supplied Session.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginServer>() {
            public List<PluginServer> execute(Plugin plugin, Session session) {
                return plugin.server().findAll(session);
            }
        });
    }

    @Override
    public Optional<PluginServer> findById(final String id) {
        // The id is captured as final. A missing server is reported only through the returned
        // Optional.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginServer>() {
            public Optional<PluginServer> execute(Plugin plugin, Session session) {
                return plugin.server().findById(session, id);
            }
        });
    }

    @Override
    public Optional<PluginSystemProperties> findSystemPropertiesById(final String id) {
        // Submitted as a FindBy, like findById, but it returns the server's system properties
        // rather than the server itself.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginSystemProperties>() {
            public Optional<PluginSystemProperties> execute(Plugin plugin, Session session) {
                return plugin.server().findSystemPropertiesById(session, id);
            }
        });
    }

    @Override
    public List<PluginRemoteArray> findRemoteArrays(final String serverId) {
        // Returns the remote arrays for one server as the list the plugin produces.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginRemoteArray>() {
            public List<PluginRemoteArray> execute(Plugin plugin, Session session) {
                return plugin.server().findRemoteArrays(session, serverId);
            }
        });
    }
}
