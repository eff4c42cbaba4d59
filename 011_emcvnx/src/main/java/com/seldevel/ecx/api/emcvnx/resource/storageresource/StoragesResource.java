/*
 * Wraps a collection of StorageResource objects for JSON output. The collection's properties are
 * inlined through @JsonUnwrapped, and the listed StoragesResourceNameMixin gives the element list
 * the name "storageResources".
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {
	CollectionResource.class,
	StoragesResourceNameMixin.class,
	EMCVNXStorageResource.class,
	DTOProviderBaseIgnoreMixin.class
})
public class StoragesResource 
{
	// The collection's page, links and elements appear at the top level of the output rather than
	// under a nested key.
	@JsonUnwrapped
	private CollectionResource<StorageResource> storageResources;

	public CollectionResource<StorageResource> getStorageResources() {
		return storageResources;
	}

	public void setStorageResources(
			CollectionResource<StorageResource> storageResources) {
		this.storageResources = storageResources;
	}
}
