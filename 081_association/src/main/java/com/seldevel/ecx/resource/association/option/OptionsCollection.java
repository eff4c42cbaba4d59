/*
 * A functional interface with one toMap method; empty() yields a collection whose toMap returns a
 * fresh empty HashMap on each call.
 */
package com.seldevel.ecx.resource.association.option;

import java.util.HashMap;
import java.util.Map;

@FunctionalInterface
public interface OptionsCollection {
    Map<String, Object> toMap();

    static OptionsCollection empty() {
        return HashMap::new;
    }
}
