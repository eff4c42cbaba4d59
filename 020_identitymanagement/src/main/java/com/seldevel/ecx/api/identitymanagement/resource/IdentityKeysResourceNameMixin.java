/*
 * Declares getElements as JSON property "keys", for applying to a key collection.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface IdentityKeysResourceNameMixin {
    
    @JsonProperty("keys")
    List<IdentityKeyResource> getElements();

}
