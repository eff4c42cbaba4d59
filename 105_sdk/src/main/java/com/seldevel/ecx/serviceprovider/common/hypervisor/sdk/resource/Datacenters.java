/*
 * Wraps one page of a paged datacenter listing, reading the JSON array named "zones" into the
 * Datacenter list, so Pageable code reaches those entries through getList rather than through a
 * zones-named accessor.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Datacenters extends Pageable<Datacenter> {

    @JsonProperty(value = "zones")
    private List<Datacenter> dcs;

    @JsonIgnore
    @Override
    public List<Datacenter> getList() {
        return this.getDatacenters();
    }

    public List<Datacenter> getDatacenters() {
        return dcs;
    }
}
