/*
 * Wraps the list of plugin resources returned by the collection endpoint, together with the
 * inherited links.
 */
package com.seldevel.ecx.api.storage.restplugin.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class PluginsResource extends BaseResourceSupport {
    private List<PluginResource> plugins;

    public List<PluginResource> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<PluginResource> plugins) {
        this.plugins = plugins;
    }

    @JsonProperty("total")
    public int size() {
        return plugins == null ? 0 : plugins.size();
    }
}
