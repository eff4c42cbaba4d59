/*
 * Wraps a list of host-mapped LUNs for JSON binding and ignores unknown keys; the luns accessors
 * and the generic toList/setList pair read and replace one shared field without copying it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * a list of host luns
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginHostLuns implements PluginObjectCollection<PluginHostLun>
{
    private List<PluginHostLun> luns;

    public List<PluginHostLun> getLuns()
    {
        return luns;
    }

    public void setLuns(List<PluginHostLun> luns)
    {
        this.luns = luns;
    }

    @Override
    @JsonIgnore
    public List<PluginHostLun> toList()
    {
        return luns;
    }

    @Override
    public void setList(List<PluginHostLun> objectList)
    {
        this.luns = objectList;
    }

}
