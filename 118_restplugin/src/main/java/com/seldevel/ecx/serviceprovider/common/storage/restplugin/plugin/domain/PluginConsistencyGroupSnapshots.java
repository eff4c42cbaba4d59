/*
 * Wraps a list of consistency group snapshots for JSON binding; toList and setList read and
 * replace the same field as the named accessors, without copying it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * a list of consistency group snapshots
 */
public class PluginConsistencyGroupSnapshots implements PluginObjectCollection<PluginConsistencyGroupSnapshot>
{
    private List<PluginConsistencyGroupSnapshot> snapshots;

    public List<PluginConsistencyGroupSnapshot> getSnapshots()
    {
        return snapshots;
    }

    /**
     * Its bean name differs from getSnapshots, so Jackson sees consistencyGroupsSnapshots and
     * snapshots as two separate JSON properties.
     */
    public void setConsistencyGroupsSnapshots(List<PluginConsistencyGroupSnapshot> consistencyGroups)
    {
        this.snapshots = consistencyGroups;
    }

    @Override
    @JsonIgnore
    public List<PluginConsistencyGroupSnapshot> toList()
    {
        return snapshots;
    }

    @Override
    public void setList(List<PluginConsistencyGroupSnapshot> objectList)
    {
        snapshots = objectList;
    }

}
