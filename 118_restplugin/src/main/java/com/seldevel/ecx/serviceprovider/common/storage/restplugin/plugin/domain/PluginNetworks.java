/*
 * Wraps a list of networks; getNetworks and toList return the one stored list, and setNetworks and
 * setList both replace it. Without @JsonIgnoreProperties, an unknown key fails deserialization
 * under Jackson's default settings.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * a list of networks
 */
public class PluginNetworks implements PluginObjectCollection<PluginNetwork>
{

    private List<PluginNetwork> networks;

    public List<PluginNetwork> getNetworks()
    {
        return networks;
    }

    public void setNetworks(List<PluginNetwork> networks)
    {
        this.networks = networks;
    }

    @Override
    @JsonIgnore
    public List<PluginNetwork> toList()
    {
        return networks;
    }

    @Override
    public void setList(List<PluginNetwork> objectList)
    {
        this.networks = objectList;
    }

}
