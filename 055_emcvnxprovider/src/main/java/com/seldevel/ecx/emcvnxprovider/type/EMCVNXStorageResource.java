/*
 * Holds one storage resource read from the array as a DTOProviderBase subtype. Jackson binds the
 * two annotated fields and skips every other JSON key because of ignoreUnknown, so extra keys do
 * not fail parsing.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.StorageResourceTypeEnum;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A storage resource. JSON key "id" maps to storageResourceId and "type" to storageResourceType.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXStorageResource extends DTOProviderBase {

	/**
	 * The JSON name sits on the field, so renaming the field or its accessors leaves the wire key
	 * unchanged.
	 */
	@JsonProperty("id")
	private String storageResourceId;
	@JsonProperty("type")
	private StorageResourceTypeEnum storageResourceType;

	public String getStorageResourceId() {
		return storageResourceId;
	}

	public void setStorageResourceId(String storageResourceId) {
		this.storageResourceId = storageResourceId;
	}

	public StorageResourceTypeEnum getStorageResourceType() {
		return storageResourceType;
	}

	public void setStorageResourceType(StorageResourceTypeEnum storageResourceType) {
		this.storageResourceType = storageResourceType;
	}

}
