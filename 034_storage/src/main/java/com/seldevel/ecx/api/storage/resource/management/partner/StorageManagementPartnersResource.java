/*
 * Response wrapper for a list of partners. @JsonUnwrapped writes the collection's own properties
 * directly into this object's JSON, and the mix-ins listed in @ECMixIn rename the element list to
 * "partners".
 */
package com.seldevel.ecx.api.storage.resource.management.partner;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * This will be collection of {@link StorageManagementPartnerResource}
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes= {CollectionResource.class, StorageManagementPartnerNameMixIn.class})
public class StorageManagementPartnersResource {

	@JsonUnwrapped
	private CollectionResource<StorageManagementPartnerResource> storagePartners;

	public CollectionResource<StorageManagementPartnerResource> getStoragePartners() {
		return storagePartners;
	}

	public void setStoragePartners(CollectionResource<StorageManagementPartnerResource> storagePartners) {
		this.storagePartners = storagePartners;
	}
}
