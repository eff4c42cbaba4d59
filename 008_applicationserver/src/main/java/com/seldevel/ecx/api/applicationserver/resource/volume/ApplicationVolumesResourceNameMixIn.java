/*
 * Jackson mix-in that renames the collection's getElements() output to a "volumes" JSON property.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ApplicationVolumesResourceNameMixIn {
    @JsonProperty("volumes")
    public List<ApplicationVolumeResource> getElements();   
}
