package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import java.util.List;

/**
 * collection abstraction that must be wrapped
 * with an object wrapper, using a least 1 field
 * of type list
 */
public interface PluginObjectCollection<T>
{
    /**
     * Implementations return and replace one single list field, the same one their named getter
     * exposes.
     */
    public List<T> toList();
    public void setList(List<T> objectList);
}
