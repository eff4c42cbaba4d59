/*
 * Declares the application resource association service, which adds access to the catalog provider
 * and a factory for the name repository on top of the general resource association service.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.service.ResourceAssociationService;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

public interface ApplicationResourceAssociation extends ResourceAssociationService{
	
	DTOCatalogProvider getCatalogProvider();
	
	public NameRepository createNameRepository();	
}
