/*
 * Wraps a collection of host resources for JSON. The class annotation lists CollectionResource
 * together with StorageHostsResourceNameMixin, whose getElements signature carries the
 * storageHosts property name.
 */
package com.seldevel.ecx.api.storage.resource.host;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class , StorageHostsResourceNameMixin.class})
public class StorageHostsResource {
    // Jackson writes the collection's own properties directly into this object rather than nesting
    // them under a storageHosts field key.
    @JsonUnwrapped
	private CollectionResource<StorageHostResource> storageHosts;

	public CollectionResource<StorageHostResource> getStorageHosts() {
		return storageHosts;
	}

	public void setStorageHosts(CollectionResource<StorageHostResource> storageHosts) {
		this.storageHosts = storageHosts;
	}
	
}
