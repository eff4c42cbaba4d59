/*
 * Holds a collection of user resources for serialization, naming CollectionResource and
 * IdentityUsersResourceNameMixin as mixin classes, mirroring the key collection wrapper.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, IdentityUsersResourceNameMixin.class })
public class IdentityUsersResource {

    // Unwrapped, so the collection's fields merge into this object's top level.
    @JsonUnwrapped
    private CollectionResource<IdentityUserResource> users;

    public CollectionResource<IdentityUserResource> getUsers() {
        return users;
    }

    public void setUsers(CollectionResource<IdentityUserResource> users) {
        this.users = users;
    }
    
}
