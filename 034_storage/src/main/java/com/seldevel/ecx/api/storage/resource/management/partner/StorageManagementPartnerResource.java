/*
 * Carries one storage management partner in an API response. The constructor copies id, address
 * and times from the partner record, and the storage and site ids from the managed server matched
 * to that partner. Links are set afterwards through the inherited setLinks method.
 */
package com.seldevel.ecx.api.storage.resource.management.partner;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPartner;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { StorageManagementPartner.class, DTOProviderBaseIgnoreMixin.class })
public class StorageManagementPartnerResource extends BaseResourcesSupport {

	// Always "partner"; getResourceType exposes it so clients can tell the resource kind.
	private final String resourceType = "partner";
	private String id;
	private String address;
	private String storageId;
	private String siteId;
	private Long creationTime;
	private Long updatedTime;

	// Both arguments must be non-null or the constructor throws NullPointerException; it has no
	// no-argument form, so it is only ever built from these two objects.
	public StorageManagementPartnerResource(StorageManagementPartner partner,
			CommonStorageManagementServer partnerServer) {
		this.id = partner.getId();
		this.address = partner.getAddress();
		this.storageId = partnerServer.getStorageId();
		this.siteId = partnerServer.getSiteId();
		// Boxed Long values are copied as they are, so a missing time stays null.
		this.creationTime = partner.getTime_created();
		this.updatedTime = partner.getTime_updated();
	}

	public String getId() {
		return this.id;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * 
	 * @return the ECX managed storageId for the StorageManagementPartnership
	 */
	public String getStorageId() {
		return storageId;
	}

	/**
	 * 
	 * @return the ECX managed siteId for the StorageManagementPartnership
	 */
	public String getSiteId() {
		return siteId;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public Long getUpdatedTime() {
		return updatedTime;
	}

	public String getResourceType() {
		return resourceType;
	}

}
