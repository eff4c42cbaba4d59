/*
 * Holds a collection of catalog volume resources for JSON output. CollectionResource, the paired
 * name mix-in, StorageCatalogVolume and DTOProviderBaseIgnoreMixin are all listed as mix-in
 * classes in @ECMixIn.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageVolumeVersionsResourceNameMixin.class, StorageCatalogVolume.class, DTOProviderBaseIgnoreMixin.class })
public class StorageVolumeVersionsResource {

    // @JsonUnwrapped makes Jackson write this collection's properties straight into the enclosing
    // object instead of nesting them under a "versions" key, and a null collection writes nothing.
    @JsonUnwrapped
    private CollectionResource<StorageCatalogVolumeResource> versions;

    public CollectionResource<StorageCatalogVolumeResource> getVersions() {
	return versions;
    }

    public void setVersions(final CollectionResource<StorageCatalogVolumeResource> versions) {
	this.versions = versions;
    }

}
