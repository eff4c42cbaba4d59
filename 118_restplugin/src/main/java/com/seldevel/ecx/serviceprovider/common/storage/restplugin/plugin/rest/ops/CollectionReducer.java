/*
 * Adapts a PluginObjectCollection response wrapper into a plain List by calling its toList, so
 * Optional responses can be mapped straight to lists.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginObjectCollection;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public class CollectionReducer<T> implements Optional.Function<PluginObjectCollection<T>, List<T>> {

    @Override
    public List<T> apply(PluginObjectCollection<T> collection) {
        return collection.toList();
    }

}
