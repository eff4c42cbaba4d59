package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A network represents the network on which a vm operates - and is described by the
 * connection that the vm has to that network.  In a physical server, it is the same thing
 * as a physical nic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Network {

    /**
     * Field names match the JSON keys exactly, so renaming a field changes the wire format.
     * Unknown keys in a response are ignored by the class annotation.
     */
    @JsonProperty
    private String network_id;

    @JsonProperty
    private String zone_id;

    public String getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(final String network_id) {
        this.network_id = network_id;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(final String zone_id) {
        this.zone_id = zone_id;
    }
}
