/*
 * Holds one page of networks read from the JSON "networks" array; getList returns that same list
 * so Pageable-based code can treat this page like any other paged resource.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Object representing a list of {@link Network}s
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Networks extends Pageable<Network> {

    @JsonProperty
    private List<Network> networks;

    public List<Network> getNetworks() {
        return networks;
    }

    @Override
    public List<Network> getList() {
        return this.getNetworks();
    }
}
