package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginObjectCollection;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

/**
 * Adapts a collection response to its element list so it can be passed to Optional.map.
 */
public class CollectionReducer<F extends PluginObjectCollection<T>, T> implements Optional.Function<F, List<T>> {

    @Override
    public List<T> apply(F collection) {
        return collection.toList();
    }

}
