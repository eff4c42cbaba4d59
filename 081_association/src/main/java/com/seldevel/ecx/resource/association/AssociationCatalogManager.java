/*
 * Lazily fetches a catalog of one type from the factory and connects to it once, reusing that
 * provider until disconnect releases it. The catalog itself stays cached after disconnect, so a
 * later getCatalogProvider opens a new connection on the same catalog.
 */
package com.seldevel.ecx.resource.association;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

public class AssociationCatalogManager {

	private final String type;
	private final CatalogFactory catalogFactory;
	private DTOCatalogProvider catalogProvider;
	private Catalog catalog;
	
	public AssociationCatalogManager( String type, CatalogFactory catalogFactory ) {
		this.type = type;
		this.catalogFactory = catalogFactory;
	}
	
	public DTOCatalogProvider getCatalogProvider() {
		if ( catalog == null ) {
			catalog = catalogFactory.getCatalog( type, null );
		}
		if ( catalogProvider == null ) {
			catalogProvider = catalog.connect( null );
		}
		return catalogProvider;
	}
	
	public void disconnect() {
		if ( catalogProvider != null ) {
			// The provider goes back to the catalog that opened it before the field is cleared, so
			// the next getCatalogProvider call connects again instead of reusing a released
			// provider.
			catalog.disconnect( catalogProvider );
			catalogProvider = null;
		}
	}

}
