/*
 * Anything that can present its contents as a String-keyed map.
 */
package com.seldevel.ecx.resource.association.option;

import java.util.Map;

public interface Mappable {
    Map<String, Object> toMap();
}
