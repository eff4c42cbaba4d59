/*
 * Builds a descriptor from a StorageSaveRequest by copying site, user, addToCatJob flag, comment,
 * host, name, port, SSL and type; id, certificate, properties and the remaining fields keep their
 * defaults.
 */
package com.seldevel.ecx.serviceprovider.common.storage.store;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;

public class StorageDescriptorSaveRequestAdapter extends StorageDescriptor {

	public StorageDescriptorSaveRequestAdapter(StorageSaveRequest params) {
		this.setSiteId(params.getSiteId());
		this.setUser(params.getUser());
		this.setAddToCatJob(params.getAddToCatJob());
		this.setComment(params.getComment());
		this.setHostAddress(params.getHostAddress());
		this.setName(params.getName());
		this.setPortNumber(params.getPortNumber());
		this.setSslConnection(params.getSslConnection());
		this.setStorageType(params.getStorageType());
	}
}
