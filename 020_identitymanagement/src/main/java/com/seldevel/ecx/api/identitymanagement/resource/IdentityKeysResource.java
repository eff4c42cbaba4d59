/*
 * Holds a collection of key resources for serialization, naming CollectionResource and a mixin
 * that exposes the element list under the JSON property "keys".
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, IdentityKeysResourceNameMixin.class })
public class IdentityKeysResource {

    // Unwrapped, so the collection's fields merge into this object's top level.
    @JsonUnwrapped
    private CollectionResource<IdentityKeyResource> keys;

    public CollectionResource<IdentityKeyResource> getKeys() {
        return keys;
    }

    public void setKeys(CollectionResource<IdentityKeyResource> keys) {
        this.keys = keys;
    }
    
}
