/*
 * Abstract base that fixes one catalog application instance at construction. Subclasses report
 * whether group loading is supported, give the group API path and format the id.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public abstract class InstanceCatalogLoader {

	private final Catalog.ApplicationInstance catalogInstance;

	public abstract boolean supportsGroup();

	public abstract String getGroupApiPath();

	public abstract String formatId();

	public InstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
		this.catalogInstance = catalogInstance;
	}

	public Catalog.ApplicationInstance getCatalogInstance() {
		return catalogInstance;
	}

}
