package com.syncsort.dp.xsb.serviceprovider.commons.catcondense;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.springframework.stereotype.Component;

/**
 * Hands an inventory job's catalog context the condense helper for its session and catalog.
 */
@Component
public class CatalogCondenseFactory {

	public CatalogCondenseUtil getCondenseUtil(JobsessionContext sessionContext, DTOCatalogProvider catalogProvider) {
		return new CatalogCondenseUtil(sessionContext, catalogProvider);
	}
}
