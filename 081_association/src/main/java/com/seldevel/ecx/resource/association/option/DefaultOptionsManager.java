/*
 * Keeps global default options plus per-resource-type overrides, and merges them into
 * AssociatedOptions for one type on request.
 */
package com.seldevel.ecx.resource.association.option;

import java.util.HashMap;
import java.util.Map;

public class DefaultOptionsManager {

    private Map<String, Object> defaultOptions = new HashMap<>();
    private final Map<String, Map<String, Object>> resourceOptions = new HashMap<>();

    public void setDefaultOptions(Map<String, Object> defaultOptions) {
        // Stores the caller's map itself, so later changes to it show up in defaultOptionsFor.
        this.defaultOptions = defaultOptions;
    }

    public void addOptionsByResourceType(String resourceType, Map<String, Object> options) {
        resourceOptions.put(resourceType, options);
    }

    public AssociatedOptions defaultOptionsFor(String resourceSubType) {
        Map<String, Object> options = new HashMap<>();

        // Globals go in first so the type's map, put second, wins on a shared key; e.g. default
        // timeout=10 and type timeout=30 give 30, and an unknown type gets globals only.
        options.putAll(defaultOptions);

        if (resourceOptions.get(resourceSubType) != null) {
            options.putAll(resourceOptions.get(resourceSubType));
        }

        return AssociatedOptionsFactory.defaultOptions(options);
    }
}
