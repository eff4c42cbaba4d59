/*
 * Jackson writes this as a one-field JSON object, {"name": ...}, and ignores unknown keys when
 * reading one back.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of a VM snapshot request: the snapshots' name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualMachineSnapshotCreateRequest {

    @JsonProperty
    private String name;

    /**
     * No-argument constructor so Jackson can build the object when reading JSON.
     */
    public VirtualMachineSnapshotCreateRequest() {
    }

    public VirtualMachineSnapshotCreateRequest(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
