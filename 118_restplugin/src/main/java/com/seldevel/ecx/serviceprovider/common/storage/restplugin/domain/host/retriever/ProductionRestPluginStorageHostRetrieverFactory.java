/*
 * Builds a new RestPluginStorageHostRetriever for each server and plugin session pair; the
 * retriever's constructor rejects a null server or plugin with a NullPointerException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.host.retriever;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;

public class ProductionRestPluginStorageHostRetrieverFactory
    implements RestPluginStorageHostRetrieverFactory
{
    @Override
    public RestPluginStorageHostRetriever create(final RestPluginStorageServer server, final SessionedPlugin plugin)
    {
        return new RestPluginStorageHostRetriever(server, plugin);
    }
}
