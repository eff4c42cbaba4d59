package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/*
 * This interface serves as a mixin for the Volumes Resource. It forces the
 * proper property name for the inner container of volumes.
 */
public interface HypervisorVolumesResourceNameMixIn {

    /**
     * Serializes the collection's elements under "volumes" instead of the inherited property name.
     */
    @JsonProperty("volumes")
    public List<HypervisorVolumeResource> getElements();
}
