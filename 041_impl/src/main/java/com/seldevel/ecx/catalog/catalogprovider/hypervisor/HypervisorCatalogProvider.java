package com.seldevel.ecx.catalog.catalogprovider.hypervisor;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/**
 * The hypervisor catalog's provider (catalog "hypervisor"): the DTO catalog operations plus
 * dropping condensed sessions from the search index.
 */
public interface HypervisorCatalogProvider extends DTOCatalogProvider {

	void condenseLuceneSearchBySession(Long[] sessionsToDelete);
}
