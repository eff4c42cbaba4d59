/*
 * Jackson mix-in that serializes a collection's element list under the JSON name vdisks.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface HypervisorVDisksResourceNameMixIn {

    @JsonProperty("vdisks")
    public List<HypervisorVDiskResource> getElements();
}
