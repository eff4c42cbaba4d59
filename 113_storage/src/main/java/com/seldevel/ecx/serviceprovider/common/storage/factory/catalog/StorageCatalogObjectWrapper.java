package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Binds one catalog object: its links and its properties (pk, parentPk and the item's fields).
 * Unknown response fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageCatalogObjectWrapper<T> extends StorageCatalogLinksWrapper {

	private StorageCatalogPropertiesWrapper<T> properties;

	public StorageCatalogPropertiesWrapper<T> getProperties() {
		return properties;
	}

	public void setProperties(StorageCatalogPropertiesWrapper<T> properties) {
		this.properties = properties;
	}

}
