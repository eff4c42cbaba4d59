/*
 * Exposes host operations without a Session parameter. Each method captures its arguments in an
 * anonymous SessionedExecutor callback and passes it, with the stored Plugin, to the executor. The
 * executor runs the callback with a Session, and the callback forwards to plugin.host(). The
 * callback kind (FindAll, FindBy, Create, Action or VoidAction) is the only thing that differs in
 * how each call is submitted.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginHostCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedHostOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class SessionedHostOperationsAdapter implements SessionedHostOperations {

    /**
     * Receives every callback. How Sessions are acquired and handled is decided entirely there.
     */
    private final SessionedExecutor executor;
    /**
     * Handed to the executor on each call. Each callback uses the Plugin parameter it receives,
     * which shadows this field.
     */
    private final Plugin plugin;

    /**
     * Both arguments are stored as given. Nothing is checked until the first call runs.
     */
    public SessionedHostOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginHost> findAll(final String serverId) {
        // The list is returned exactly as the executor returns it, with no filtering or copying
        // here.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginHost>() {
            public List<PluginHost> execute(Plugin plugin, Session session) {
                return plugin.host().findAll(session, serverId);
            }
        });
    }

    @Override
    public Optional<PluginHost> findById(final String serverId, final String hostId) {
        // An absent host comes back as the Optional produced through the executor. Callers must
        // test it before use.
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginHost>() {
            public Optional<PluginHost> execute(Plugin plugin, Session session) {
                return plugin.host().findById(session, serverId, hostId);
            }
        });
    }

    @Override
    public PluginHost create(final String serverId, final PluginHostCreationRequest request) {
        // The request object is captured by reference and read only when the executor runs the
        // callback.
        return executor.execute(plugin, new SessionedExecutor.Create<PluginHost>() {
            public PluginHost execute(Plugin plugin, Session session) {
                return plugin.host().create(session, serverId, request);
            }
        });
    }

    @Override
    public PluginHostLun mapLun(final String serverId, final String hostId, final PluginMapLunRequest request) {
        // Submitted as an Action, so the host LUN mapping the plugin returns becomes the result.
        return executor.execute(plugin, new SessionedExecutor.Action<PluginHostLun>() {
            public PluginHostLun execute(Plugin plugin, Session session) {
                return plugin.host().mapLun(session, serverId, hostId, request);
            }
        });
    }

    @Override
    public List<PluginHostLun> findAllLuns(final String serverId, final String hostId) {
        // Lists the LUNs of one host, so both serverId and hostId are captured.
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginHostLun>() {
            public List<PluginHostLun> execute(Plugin plugin, Session session) {
                return plugin.host().findAllLuns(session, serverId, hostId);
            }
        });
    }

    @Override
    public void unmapLun(final String serverId, final String hostId, final PluginUnmapLunFromHostRequest request) {
        // The plugin's unmap returns nothing, so a VoidAction is used and the executor's result is
        // not read.
        executor.execute(plugin, new SessionedExecutor.VoidAction() {
            public void execute(Plugin plugin, Session session) {
                plugin.host().unmapLun(session, serverId, hostId, request);
            }
        });
    }
}
