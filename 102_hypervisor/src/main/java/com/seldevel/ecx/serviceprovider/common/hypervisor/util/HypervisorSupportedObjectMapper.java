/*
 * Turns a resource-type code into a catalog object class. The code becomes an object name through
 * HypervisorSupportedObjectManager, and that name is looked up in the catalog provider's
 * supported-objects map.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.Map;

public class HypervisorSupportedObjectMapper implements SupportedObjectMapper{
	private final AssociationCatalogManager manager;

	public HypervisorSupportedObjectMapper(AssociationCatalogManager manager) {
		this.manager = manager;
	}

	/**
	 * The table and the provider are fetched again on every call, so the provider current at call
	 * time is used. Example: "VM" maps to "vm", and the catalog entry for "vm" supplies the
	 * returned value.
	 */
	public DTOBase from(String resourceType) {
		HypervisorSupportedObjectManager supportedObjectManager = new HypervisorSupportedObjectManager();
		BaseCatalogProvider catalogprovider = (BaseCatalogProvider) manager.getCatalogProvider();
		Map<String, SupportedCatalogObject> classMapping = catalogprovider.getSupportedObjectsMap();
		 Map<String, String> supportedObjectMap =  supportedObjectManager.createMap();
		return classMapping.get(supportedObjectMap.get(resourceType)).getObjectClass();
	}

}
