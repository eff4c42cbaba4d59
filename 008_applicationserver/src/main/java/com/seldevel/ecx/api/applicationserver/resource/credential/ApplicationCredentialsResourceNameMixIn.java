/*
 * Jackson mix-in that serializes a collection's element list under the JSON key
 * "applicationCredentials".
 */
package com.seldevel.ecx.api.applicationserver.resource.credential;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ApplicationCredentialsResourceNameMixIn {
    @JsonProperty(value = "applicationCredentials")
    List<ApplicationCredentialResource> getElements();
}
