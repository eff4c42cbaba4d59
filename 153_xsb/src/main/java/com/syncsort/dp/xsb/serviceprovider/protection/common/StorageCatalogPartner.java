package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Recovery catalog record of a cloud partner a job set up on a backup storage server: the cloud
 * provider, the partner id the storage server gave, the partner type (e.g. cloud offload or
 * archive), the bucket (container) and the storage. Its primary key joins storage and partner id.
 */
public class StorageCatalogPartner extends DTOProviderBase {

	private String id;
	private String providerId;
	private String partnerId;
	private String partnerType;
	private String container;
	private String storageId;

	public StorageCatalogPartner() {
	}

	public StorageCatalogPartner(String providerId, String partnerId, String partnerType, String container,
			String storageId, String jobId) {
		this.providerId = providerId;
		this.partnerId = partnerId;
		this.partnerType = partnerType;
		this.container = container;
		this.storageId = storageId;
		this.id = storageId + ":" + partnerId;
		setJobId(jobId);
		setName(container);
		setPrimaryKey(id);
	}

	public String getId() {
		return id;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public String getContainer() {
		return container;
	}

	public String getStorageId() {
		return storageId;
	}
}
