/*
 * Response wrapper for a list of management pools. The collection resource is flattened into this
 * object's JSON, and the mix-ins named in ECMixIn include the one that exposes the collection's
 * elements under the name pools.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageManagementPoolNameMixIn.class })
public class StorageManagementPoolsResource {

	// Unwrapping places the collection's fields at the top level instead of under a storagePools
	// key.
	@JsonUnwrapped
	private CollectionResource<StorageManagementPoolResource> storagePools;

	public CollectionResource<StorageManagementPoolResource> getStoragePools() {
		return storagePools;
	}

	public void setStoragePools(CollectionResource<StorageManagementPoolResource> storagePools) {
		this.storagePools = storagePools;
	}

}
