/*
 * Wraps a list of server LUNs for JSON binding and ignores unknown keys; getLuns and toList return
 * the one stored list, setLuns and setList both replace it, and nothing is copied.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * a list of luns
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginServerLuns implements PluginObjectCollection<PluginServerLun>
{
    private List<PluginServerLun> luns;

    public List<PluginServerLun> getLuns()
    {
        return luns;
    }

    public void setLuns(List<PluginServerLun> luns)
    {
        this.luns = luns;
    }

    @Override
    @JsonIgnore
    public List<PluginServerLun> toList()
    {
        return luns;
    }

    @Override
    public void setList(List<PluginServerLun> objectList)
    {
        this.luns = objectList;
    }

}
