/*
 * Resolves an application type code to the catalog object used as a query target: the code is
 * translated through ApplicationSupportedObjectManager into a supported-object name, which is then
 * looked up in the catalog provider's supported-objects map.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.Map;

public class ApplicationSupportedObjectMapper implements SupportedObjectMapper {
	private final AssociationCatalogManager manager;

    public ApplicationSupportedObjectMapper(AssociationCatalogManager manager) {
        this.manager = manager;
    }

    /**
     * The code must match a key in exact case; for example, "DB" resolves through "database". The
     * provider must be a BaseCatalogProvider for the cast to succeed, and a new manager and map
     * are built on every call.
     */
    public ApplicationObjectDTO from(final String resourceType) {
    	ApplicationSupportedObjectManager supportedObjectManager = new ApplicationSupportedObjectManager();
    	BaseCatalogProvider catalogprovider = (BaseCatalogProvider)manager.getCatalogProvider();    	    	
    	Map<String, SupportedCatalogObject> classMapping = catalogprovider.getSupportedObjectsMap();    	
    	Map<String, String> supportedObjectMap = supportedObjectManager.createMap();
    	return (ApplicationObjectDTO) classMapping.get(supportedObjectMap.get(resourceType)).getObjectClass();
    }
}
