/*
 * Jackson mix-in that serializes a collection's element list under the JSON key "appservers".
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ApplicationServersResourceNameMixin {

    @JsonProperty("appservers")
    public List<ApplicationServerResource> getElements();
}
