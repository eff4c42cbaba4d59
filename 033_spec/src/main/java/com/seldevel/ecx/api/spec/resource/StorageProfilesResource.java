/*
 * Collection resource that holds StorageProfileResource entries for JSON output. It follows the
 * same pattern as the application template collection: the collection is unwrapped into the
 * top-level object, and ECMixIn names CollectionResource together with
 * StorageProfilesResourceNameMixin.
 */
package com.seldevel.ecx.api.spec.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageProfilesResourceNameMixin.class })
public class StorageProfilesResource extends BaseResourcesSupport {

    // Unwrapped, so storageProfileResources never appears as a JSON key and the collection's own
    // properties are written inline.
    @JsonUnwrapped
    private CollectionResource<StorageProfileResource> storageProfileResources;

    public CollectionResource<StorageProfileResource> getStorageProfileResources() {
        return storageProfileResources;
    }

    public void setStorageProfileResources(CollectionResource<StorageProfileResource> storageProfileResources) {
        this.storageProfileResources = storageProfileResources;
    }
}
