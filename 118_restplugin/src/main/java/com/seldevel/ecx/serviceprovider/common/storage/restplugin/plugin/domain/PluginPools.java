/*
 * Wraps a list of volume pools behind the generic collection interface; both accessor pairs share
 * the pools field, so the list is null until one setter runs and is never copied.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * a list of volume pools
 */
public class PluginPools implements PluginObjectCollection<PluginPool>
{
    private List<PluginPool> pools;

    public List<PluginPool> getPools()
    {
        return pools;
    }

    public void setPools(List<PluginPool> pools)
    {
        this.pools = pools;
    }

    @Override
    @JsonIgnore
    public List<PluginPool> toList()
    {
        return pools;
    }

    @Override
    public void setList(List<PluginPool> objectList)
    {
        this.pools = objectList;
    }

}
