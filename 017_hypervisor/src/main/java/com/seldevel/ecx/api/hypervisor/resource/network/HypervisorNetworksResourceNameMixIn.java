package com.seldevel.ecx.api.hypervisor.resource.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/*
 * Mixin for a collection of networks: the inner container of networks is named "networks".
 */
public interface HypervisorNetworksResourceNameMixIn {

    @JsonProperty("networks")
    public List<HypervisorNetworkResource> getElements();
}
