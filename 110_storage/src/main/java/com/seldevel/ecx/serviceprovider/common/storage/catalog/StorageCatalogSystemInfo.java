/*
 * Field-by-field holder of one storage system's identity and usage; setters assign what they are
 * given without copying or validation, and every field is null until set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

/**
 * Catalog record of a storage system's identity (system id, version, model, serial number) and
 * its space usage.
 */
public class StorageCatalogSystemInfo extends StorageCatalogObject {

	private String systemId;

	private String version;

	private String model;

	private String serialNumber;

	/**
	 * Nested usage record held by reference: changes made to the object passed to setSystemUsage
	 * show through getSystemUsage.
	 */
	private StorageCatalogSystemUsage systemUsage;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public StorageCatalogSystemUsage getSystemUsage() {
		return systemUsage;
	}

	public void setSystemUsage(StorageCatalogSystemUsage systemUsage) {
		this.systemUsage = systemUsage;
	}
}
