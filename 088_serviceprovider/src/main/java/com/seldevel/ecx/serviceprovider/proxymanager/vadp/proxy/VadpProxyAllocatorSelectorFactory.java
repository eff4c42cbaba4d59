/*
 * Turns a proxy-selection map, with each selector key pointing to its parameter map, into selector
 * objects that share this factory's filters. "byProxy" and "bySite" are the only keys accepted.
 * Any other key throws XSBNotSupportedException, which aborts the whole list.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.syncsort.dp.xsb.commons.XSBNotSupportedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VadpProxyAllocatorSelectorFactory {

    private final VadpProxyAllocatorFilters proxyFilters;

    public VadpProxyAllocatorSelectorFactory(VadpProxyAllocatorFilters proxyFilters) {
        this.proxyFilters = proxyFilters;
    }

    public List<VadpProxyAllocatorSelector> createSelectors(Map<String, Map<String, String>> proxySelection) {
        List<VadpProxyAllocatorSelector> selectors = new ArrayList<>(proxySelection.size());
        // Selectors come out in the map's entry iteration order, and getSelectedProxies applies
        // them in that same order.
        proxySelection.entrySet().stream().forEach(entry -> selectors.add(createSelector(entry.getKey(), entry.getValue())));

        return selectors;
    }

    public VadpProxyAllocatorSelector createSelector(String key, Map<String, String> map ) {
        // A null key throws a NullPointerException here instead of reaching the
        // unsupported-selection branch.
        if (key.equals("byProxy")) {
            return new VadpProxyAllocatorSelector.ByProxy(proxyFilters, key, map);
        } else if (key.equals("bySite")) {
            return new VadpProxyAllocatorSelector.BySite(proxyFilters, key, map);
        } else {
            throw new XSBNotSupportedException("unsupported proxy selection: " + key);
        }
    }
}
