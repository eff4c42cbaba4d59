/*
 * Looks up and creates storage hosts on one plugin-backed storage server through the plugin's host
 * API, adapting the results to the shared StorageGetHost base class. The server and session are
 * fixed at construction and must be non-null. Each lookup or create call goes to the plugin with
 * the server's ID. newStorageHost wraps a returned PluginHost as a RestPluginStorageHost bound to
 * the same server and plugin.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.host.retriever;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginHostCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHost;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageHostUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RestPluginStorageHostRetriever extends StorageGetHost<PluginHost>
{
    private final RestPluginStorageServer server;
    private final SessionedPlugin plugin;

    public RestPluginStorageHostRetriever(final RestPluginStorageServer server, final SessionedPlugin plugin)
    {
        this.server = Objects.requireNonNull(server);
        this.plugin = Objects.requireNonNull(plugin);
    }

    /**
     * Maps every iSCSI IQN and formatted Fibre Channel WWN of each host on this server to that
     * host; a host with several initiators gets several entries.
     */
    public Map<String, PluginHost> getInitiatorHostMap()
    {
        final Map<String, PluginHost> map = new HashMap<>();
        for (final PluginHost host : plugin.host().findAll(server.getId()))
        {
            final List<String> iqns = host.getIqns();
            final List<String> wwns = host.getWwns();

            if (null != iqns)
            {
                for (final String iqn : iqns)
                {
                    // When two hosts report the same initiator, the one listed later by findAll
                    // replaces the earlier entry.
                    map.put(iqn, host);
                }
            }

            if (null != wwns)
            {
                for (final String wwn : wwns)
                {
                    // WWNs are keyed in the form StorageHostUtil.formatFcInit produces, so callers
                    // must look up FC initiators in that same format.
                    map.put(StorageHostUtil.formatFcInit(wwn), host);
                }
            }
        }
        return map;
    }

    @Override
    public StorageHost newStorageHost(final PluginHost host)
    {
        return new RestPluginStorageHost(server, host, plugin);
    }

    @Override
    public PluginHost createStorageHost(final String hostName, final String iScsiInitiator)
    {
        final PluginHostCreationRequest createHostRequest = PluginHostCreationRequest.withName(hostName);
        // Registers the host with exactly one IQN and no WWNs.
        createHostRequest.setIqns(Arrays.asList(iScsiInitiator));

        return plugin.host().create(server.getId(), createHostRequest);
    }

    @Override
    public PluginHost createStorageHost(final String hostName, final String[] iScsiInitiators, final String[] fcInitiators)
    {
        final PluginHostCreationRequest createHostRequest = PluginHostCreationRequest.withName(hostName);

        // A null array leaves that initiator list unset on the request rather than setting an
        // empty list.
        if (null != iScsiInitiators)
        {
            createHostRequest.setIqns(Arrays.asList(iScsiInitiators));
        }

        if (null != fcInitiators)
        {
            createHostRequest.setWwns(Arrays.asList(fcInitiators));
        }

        return plugin.host().create(server.getId(), createHostRequest);
    }

    public Storage getStorage()
    {
        return server.getStorage();
    }

    public StorageServer getServer()
    {
        return server;
    }
}
