/*
 * Jackson mix-in that serializes a collection's getElements list under the JSON name
 * "protectionpoint".
 */
package com.seldevel.ecx.api.applicationserver.resource.protectionpoint;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ProtectionPointsResourceNameMixIn {
    @JsonProperty("protectionpoint")
    List<Object> getElements();
}
