/*
 * Supplies restore providers from an injected ServiceInstances holder, so findAll returns whatever
 * service instances that holder lists as available at the time of the call.
 */
package com.seldevel.ecx.catalog.restore.service.provider.osgi;

import com.seldevel.ecx.catalog.restore.provider.CatalogRestoreProvider;
import com.seldevel.ecx.catalog.restore.service.provider.ProviderStrategy;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.util.List;
import java.util.Objects;

/**
 * A {@link ProviderStrategy} that works with OSGi services.  See
 * {@link ServiceInstances}.
 *
 */
public class OsgiProviderStrategy implements ProviderStrategy {
	private final ServiceInstances<CatalogRestoreProvider> providers;

	public OsgiProviderStrategy(ServiceInstances<CatalogRestoreProvider> providers) {
		this.providers = Objects.requireNonNull(providers);
	}

	@Override
	public List<CatalogRestoreProvider> findAll() {
		// Fetched on each call rather than cached, so a provider that appears or goes away is
		// reflected in the next lookup.
		return this.providers.getAvailableSvcInstances();
	}

}
