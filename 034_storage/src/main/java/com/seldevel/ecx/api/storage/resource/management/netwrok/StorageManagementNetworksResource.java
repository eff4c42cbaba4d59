/*
 * Response wrapper for a list of networks. @JsonUnwrapped writes the collection's own properties
 * directly into this object's JSON, and the mix-ins listed in @ECMixIn rename the element list to
 * "networks".
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * This will be collection of {@link StorageManagementNetworkResource}
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes= {CollectionResource.class, StorageManagementNetworkNameMixIn.class})
public class StorageManagementNetworksResource {

	@JsonUnwrapped
	private CollectionResource<StorageManagementNetworkResource> storageNetworks;

	public CollectionResource<StorageManagementNetworkResource> getStorageNetworks() {
		return storageNetworks;
	}

	public void setStorageNetworks(CollectionResource<StorageManagementNetworkResource> storageNetworks) {
		this.storageNetworks = storageNetworks;
	}
	

}
