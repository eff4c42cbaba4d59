/*
 * Creates the StorageGetHost that resolves and creates plugin hosts for a given storage server and
 * plugin session.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.host.retriever;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHost;

public interface RestPluginStorageHostRetrieverFactory
{
    /**
     * Each call returns a retriever bound to the given server and plugin.
     */
    StorageGetHost<PluginHost> create(RestPluginStorageServer server, SessionedPlugin plugin);
}
