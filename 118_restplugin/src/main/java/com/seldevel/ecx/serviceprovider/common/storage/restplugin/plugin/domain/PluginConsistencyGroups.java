/*
 * Wraps a list of consistency groups for JSON binding and ignores unknown keys; the named
 * accessors and the generic toList/setList pair share one field, so a list set through either is
 * returned by both.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * a list of consistency groups
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginConsistencyGroups implements PluginObjectCollection<PluginConsistencyGroup>
{

    private List<PluginConsistencyGroup> consistencyGroups;

    public List<PluginConsistencyGroup> getConsistencyGroups()
    {
        return consistencyGroups;
    }

    public void setConsistencyGroups(List<PluginConsistencyGroup> consistencyGroups)
    {
        this.consistencyGroups = consistencyGroups;
    }

    @Override
    @JsonIgnore
    public List<PluginConsistencyGroup> toList()
    {
        return consistencyGroups;
    }

    @Override
    public void setList(List<PluginConsistencyGroup> objectList)
    {
        // Replaces the reference outright; passing null leaves toList returning null.
        consistencyGroups = objectList;
    }

}
