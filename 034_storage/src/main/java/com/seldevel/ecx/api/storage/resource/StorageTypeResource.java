/*
 * Resource for one storage provider type. Its description's properties are flattened into the JSON
 * object next to a fixed resourceType of storageType and the links from the base resource.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class StorageTypeResource extends BaseResourceSupport {


	/**
	 * This field is final and constant, so every instance reports storageType, and it has no
	 * setter.
	 */
	private final String resourceType = "storageType";

	@JsonUnwrapped
	private StorageProviderFactoryDescription storageImplementedType;

	public StorageProviderFactoryDescription getStorageImplementedType() {
		return storageImplementedType;
	}

	public void setStorageImplementedType(
			StorageProviderFactoryDescription storageImplementedType) {
		this.storageImplementedType = storageImplementedType;
	}

	public String getResourceType() {
		return resourceType;
	}
	
}
