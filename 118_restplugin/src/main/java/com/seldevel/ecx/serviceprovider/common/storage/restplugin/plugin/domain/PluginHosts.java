/*
 * Wraps the plugin's host list under the JSON key hosts and exposes the same list through
 * PluginObjectCollection.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * a list of hosts
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginHosts implements PluginObjectCollection<PluginHost>
{
    private List<PluginHost> hosts;

    public List<PluginHost> getHosts()
    {
        return hosts;
    }

    public void setHosts(List<PluginHost> hosts)
    {
        this.hosts = hosts;
    }

    @Override
    @JsonIgnore
    public List<PluginHost> toList()
    {
        // Returns the held list itself, so changes made through it show up in getHosts.
        return hosts;
    }

    /**
     * setList and setHosts both replace the same field.
     */
    @Override
    public void setList(List<PluginHost> objectList)
    {
        this.hosts = objectList;
    }
}
