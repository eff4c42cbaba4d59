/*
 * Jackson mix-in that serializes the getElements list under the JSON key "applications" rather
 * than "elements".
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ApplicationsResourceNameMixin {
    @JsonProperty("applications")
    List<ApplicationResource> getElements();
}
