/*
 * A Jackson mix-in that exposes a collection's getElements under the JSON name clouds.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface CloudProviderInfosResourceNameMixin {
    @JsonProperty("clouds")
    List<CloudProviderInfoResource> getElements();
}
