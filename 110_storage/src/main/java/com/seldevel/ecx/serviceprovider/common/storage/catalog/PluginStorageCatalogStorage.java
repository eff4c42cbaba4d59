/*
 * Plain value holder whose setters store the given strings as they are, with no parsing or checks.
 * The shared identifying fields come from PluginStorageCatalogObject, whose setCommonProperties
 * can fill them from a catalog record.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

/**
 * Catalog record a storage hands out about itself: system id and name, OS version, version and
 * initialization status.
 */
public class PluginStorageCatalogStorage extends PluginStorageCatalogObject {

	private String systemId;
	private String systemName;
	private String osVersion;
	private String version;
	private String initializedStatus;
	/**
	 * Model of the storage; like the other descriptive fields, it stays null until set.
	 */
	private String model;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInitializedStatus() {
		return initializedStatus;
	}

	public void setInitializedStatus(String initializedStatus) {
		this.initializedStatus = initializedStatus;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
