package com.seldevel.ecx.serviceprovider.common.storage.management.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;

/**
 * A disk of a storage server as its management API shows it: id, uuid, vendor, model, size in
 * bytes and what it is used as. Name, type, storage and server come from the catalog object.
 */
public class StorageManagementDisk extends StorageCatalogObject {

	private String id;
	private String uuid;
	private String vendor;
	private String model;
	private long size;
	private String usedAs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUsedAs() {
		return usedAs;
	}

	public void setUsedAs(String usedAs) {
		this.usedAs = usedAs;
	}
}
