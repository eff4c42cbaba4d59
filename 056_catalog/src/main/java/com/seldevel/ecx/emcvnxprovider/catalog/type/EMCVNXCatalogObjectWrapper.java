package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One catalog object as the catalog returns it: its links and its properties (pk, parentPk and
 * the object's own fields).
 *
 * @param <T>
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogObjectWrapper<T> extends EMCVNXCatalogLinksWrapper {

	private EMCVNXCatalogPropertiesWrapper<T> properties;

	public EMCVNXCatalogPropertiesWrapper<T> getProperties() {
		return properties;
	}

	public void setProperties(final EMCVNXCatalogPropertiesWrapper<T> properties) {
		this.properties = properties;
	}

}
