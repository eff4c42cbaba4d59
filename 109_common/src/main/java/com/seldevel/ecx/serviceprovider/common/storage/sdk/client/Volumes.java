/*
 * Jackson binding for one page of volume results that skips unknown JSON properties and hands the
 * "volumes" array to the generic Pageable code.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Volumes extends Pageable<Volume> {
    @JsonProperty("volumes")
    private List<Volume> volumes;

    public List<Volume> getVolumes() {
        return volumes;
    }

    @Override
    public List<Volume> getList() {
        return getVolumes();
    }
}
