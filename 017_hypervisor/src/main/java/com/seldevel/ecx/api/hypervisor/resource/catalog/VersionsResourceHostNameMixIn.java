package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that writes the elements list under the JSON key "hosts".
 */
public interface VersionsResourceHostNameMixIn {
    @JsonProperty("hosts")
    List<VersionResource> getElements();
}
