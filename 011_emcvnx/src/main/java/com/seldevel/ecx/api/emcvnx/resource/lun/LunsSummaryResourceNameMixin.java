/*
 * Jackson mix-in, registered on CollectionResource by LunsSummaryResourceAssembler, that emits
 * getElements() under the key "luns".
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface LunsSummaryResourceNameMixin {
    @JsonProperty("luns")
    public abstract List<LunResource> getElements();
}
