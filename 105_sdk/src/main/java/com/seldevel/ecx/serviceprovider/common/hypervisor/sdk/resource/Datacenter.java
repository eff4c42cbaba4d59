/*
 * Jackson binds the JSON keys id, zone_id and name to fields of the same names and skips any other
 * key. The accessors keep the snake-case name, as in getZone_id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A provider zone, listed as a datacenter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datacenter {

    @JsonProperty
    private String id;

    @JsonProperty
    private String zone_id;

    @JsonProperty
    private String name;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(final String zone_id) {
        this.zone_id = zone_id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
