/*
 * Builds AssociableOptions, always backed by a MapBasedAssociableOptions; the list variant first
 * folds the options into a key-to-value map.
 */
package com.seldevel.ecx.resource.association.option;

import com.seldevel.ecx.resource.association.option.map.MapBasedAssociableOptions;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AssociableOptionsFactory {

    private AssociableOptionsFactory() {}

    public static AssociableOptions from(Map<String, Object> options) {
        return new MapBasedAssociableOptions(options);
    }

    public static AssociableOptions from(List<AssociableOption> options) {
        // Collectors.toMap throws IllegalStateException when two options share a key and
        // NullPointerException on a null value, so duplicates are not silently merged.
        Map<String, Object> mappedOptions = options.stream()
                .collect(Collectors.toMap(Option::getKey, Option::getValue));

        return AssociableOptionsFactory.from(mappedOptions);
    }
}
