package com.seldevel.ecx.api.purestorage.util;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import org.springframework.beans.factory.annotation.Autowired;

public class PureStorageUtils {
	
	@Autowired
	ServiceInstances<PureStorageProvider> pureStorageProviderInstances;

	/**
	 * Get Catalog based PureStorage Provider
	 * 
	 * @return the catalog based provider
	 */
	public PureStorageProvider getCatalogPureStorageProvider() {
		// The keys CATALOG and IMPL pick which registered provider instance is returned from the
		// injected set.
		return pureStorageProviderInstances
				.getSvcInstance("CATALOG");
	}

	/**
	 * Get impl based PureStorage Provider
	 * 
	 * @return the impl based provider
	 */
	public PureStorageProvider getImplPureStorageProvider() {
		return pureStorageProviderInstances
				.getSvcInstance("IMPL");
	}

}
