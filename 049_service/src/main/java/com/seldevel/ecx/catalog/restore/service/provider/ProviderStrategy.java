package com.seldevel.ecx.catalog.restore.service.provider;

import com.seldevel.ecx.catalog.restore.provider.CatalogRestoreProvider;

import java.util.List;

/**
 * A strategy on how to find {@link CatalogRestoreProvider} instances.
 *
 */
public interface ProviderStrategy {

	/**
	 * A null result is treated by callers as an empty list.
	 */
	List<CatalogRestoreProvider> findAll();

}
