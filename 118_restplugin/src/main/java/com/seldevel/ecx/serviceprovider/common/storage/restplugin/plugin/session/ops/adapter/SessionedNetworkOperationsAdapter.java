/*
 * Exposes read-only network lookups without a Session parameter. Each method wraps a forwarding
 * call to plugin.network() in an anonymous SessionedExecutor callback, which the executor runs
 * with a Session of its choosing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetwork;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedNetworkOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedNetworkOperationsAdapter implements SessionedNetworkOperations {

    /**
     * Supplies the Session that each callback receives.
     */
    private final SessionedExecutor executor;
    private final Plugin plugin;

    /**
     * Both fields are final and stored unchecked. A null executor fails on the first lookup.
     */
    public SessionedNetworkOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginNetwork> findAll(final String serverId) {
        // The list comes back as the executor returns it, with no filtering here.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginNetwork>() {
            public List<PluginNetwork> execute(Plugin plugin, Session session) {
                return plugin.network().findAll(session, serverId);
            }
        });
    }

    @Override
    public Optional<PluginNetwork> findById(final String serverId, final String networkId) {
        // An unknown networkId comes back as whatever Optional the plugin produces. It is not
        // examined here.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginNetwork>() {
            public Optional<PluginNetwork> execute(Plugin plugin, Session session) {
                return plugin.network().findById(session, serverId, networkId);
            }
        });
    }
}
