/*
 * Creates AssociatedOptions without exposing the concrete classes. Sourced collections come from
 * SourcedMapBasedAssociatedOptions, given the metadata path of the owning resource and a
 * NameRepository, while default options are wrapped in a MapBasedDefaultAssociatedOptions.
 */
package com.seldevel.ecx.resource.association.option;

import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.map.MapBasedDefaultAssociatedOptions;
import com.seldevel.ecx.resource.association.option.map.SourcedMapBasedAssociatedOptions;

import java.util.List;
import java.util.Map;

public class AssociatedOptionsFactory {

    private AssociatedOptionsFactory() {}

    public static AssociatedOptions from(String sourceMetadataPath, NameRepository namesCache, Map<String, Object> options) {
        return SourcedMapBasedAssociatedOptions.from(sourceMetadataPath, namesCache, options);
    }

    public static AssociatedOptions from(String sourceMetadataPath, NameRepository namesCache, List<AssociableOption> options) {
        return SourcedMapBasedAssociatedOptions.from(sourceMetadataPath, namesCache, options);
    }

    public static AssociatedOptions empty(String sourceMetadataPath, NameRepository namesCache) {
        return SourcedMapBasedAssociatedOptions.empty(sourceMetadataPath, namesCache);
    }

    /**
     * No metadata path or name lookup is passed here; the map goes to
     * MapBasedDefaultAssociatedOptions as it is.
     */
    public static AssociatedOptions defaultOptions(Map<String, Object> options) {
        return new MapBasedDefaultAssociatedOptions(options);
    }
}
