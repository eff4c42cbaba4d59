/*
 * Jackson mix-in interface that assigns the JSON property name applicationtemplates to a
 * getElements list.
 */
package com.seldevel.ecx.api.spec.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ApplicationTemplatesResourceNameMixin {

    @JsonProperty("applicationtemplates")
    List<StorageProfileResource> getElements();
}
