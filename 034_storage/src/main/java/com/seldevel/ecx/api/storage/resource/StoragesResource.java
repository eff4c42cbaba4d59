/*
 * Holds a collection of storage resources for JSON output. CollectionResource and
 * StoragesResourceNameMixin are listed as its mix-in classes.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StoragesResourceNameMixin.class })
public class StoragesResource {

    // Because this field is unwrapped, the collection's own properties are written inline in this
    // object, and a null collection adds none.
    @JsonUnwrapped
    private CollectionResource<StorageResource> storages;

    public CollectionResource<StorageResource> getStorages() {
	return storages;
    }

    public void setStorages(final CollectionResource<StorageResource> storages) {
	this.storages = storages;
    }

}
