/*
 * Computes the option changes that turn one map into another.
 */
package com.seldevel.ecx.resource.association.option.change;

import java.util.List;
import java.util.Map;

public interface OptionsChangeResolver {
    List<OptionsChange> resolve(Map<String, Object> from, Map<String, Object> to);
}
