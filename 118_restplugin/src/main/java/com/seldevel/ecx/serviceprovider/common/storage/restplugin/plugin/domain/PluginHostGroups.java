package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * a list of host groups
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginHostGroups implements PluginObjectCollection<PluginHostGroup>
{
    private List<PluginHostGroup> groups;

    public List<PluginHostGroup> getGroups()
    {
        return groups;
    }

    public void setGroups(List<PluginHostGroup> groups)
    {
        this.groups = groups;
    }

    /**
     * Returns the backing list, not a copy, so edits reach this object; null until set.
     */
    @Override
    @JsonIgnore
    public List<PluginHostGroup> toList()
    {
        return groups;
    }

    /**
     * Replaces the list that getGroups returns.
     */
    @Override
    public void setList(List<PluginHostGroup> objectList)
    {
        this.groups = objectList;
    }

}
