/*
 * Serves restore point sources by asking each CatalogRestoreProvider that the injected
 * ProviderStrategy returns, with the strategy queried afresh on every call. Sources from
 * findAllSources and findSourceById are wrapped in ActionableRestorePointSource together with the
 * injected RestoreAction list. Providers are consulted in the strategy's order, so the first match
 * wins for lookups by id or type. The deprecated type-based methods pick one provider via
 * supportsType and return its results unwrapped.
 */
package com.seldevel.ecx.catalog.restore.service.provider;

import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.provider.CatalogRestoreProvider;
import com.seldevel.ecx.catalog.restore.service.CatalogRestoreService;
import com.seldevel.ecx.catalog.restore.service.action.ActionableRestorePointSource;
import com.seldevel.ecx.catalog.restore.service.action.RestoreAction;
import com.syncsort.dp.xsb.commons.utility.Functionals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An implementation of {@link CatalogRestoreService} that delegates to a
 * separate provider:
 * <br>
 * <br>
 * 
 * These providers are instances of {@link CatalogRestoreProvider}.  They are registered with the system
 * using a {@link ProviderStrategy}.  We employ a strategy such that the users
 * of this class no longer need worry about how the providers were located.
 */
@Component("catalogRestoreService")
public class ProviderCatalogRestoreService implements CatalogRestoreService {
	private static final Logger logger = LoggerFactory.getLogger(ProviderCatalogRestoreService.class);

	private final ProviderStrategy providerStrategy;
	private final List<RestoreAction> actions;

	@Autowired
	public ProviderCatalogRestoreService(ProviderStrategy providerStrategy, List<RestoreAction> actions) {
		this.providerStrategy = Objects.requireNonNull(providerStrategy);
		this.actions = Objects.requireNonNull(actions);

		// Used only for the startup log line, but getName runs on every action here, so a null
		// entry in actions fails construction.
		List<String> actionNames = actions.stream().map(RestoreAction::getName).collect(Collectors.toList());
		logger.info("Configuration complete. Using strategy=[" + providerStrategy.getClass().getName() + "], actions=" + actionNames + ".");
	}

	@Override
	public List<RestorePointSource> findAllSources() {
		return findProviders().stream()
				.map(CatalogRestoreProvider::findAllSources)
				.flatMap(Collection::stream)
				.map(source -> new ActionableRestorePointSource(source, this.actions))
				.collect(Collectors.toList());
	}

	/**
	 * A null list from the strategy is treated as no providers, so each caller can stream the
	 * result without a null check.
	 */
	private List<CatalogRestoreProvider> findProviders() {
		List<CatalogRestoreProvider> providers = this.providerStrategy.findAll();

		if (providers == null) {
			return new ArrayList<CatalogRestoreProvider>();
		}

		return providers;
	}

	@Override
	public Optional<RestorePointSource> findSourceById(String id) {
		Objects.requireNonNull(id);

		// Example: if the first provider returns empty for the id and the second returns a source,
		// that source is wrapped and returned; findFirst stops the stream, so later providers are
		// not queried.
		return findProviders()
				.stream()
				.map(provider -> provider.findSourceById(id))
				.flatMap(Functionals::stream)
				.findFirst()
				.map(source -> new ActionableRestorePointSource(source, this.actions));
	}

	@Deprecated
	@Override
	public Optional<String> findSourceId(String type, long sourceProviderId) {
		return findProviderForType(type)
					.flatMap(p -> p.findSourceId(sourceProviderId));
	}
	
	@Deprecated
	private Optional<CatalogRestoreProvider> findProviderForType(String type) {
		return findProviders()
					.stream()
					.filter(p -> p.supportsType(type))
					.findFirst();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Deprecated
	@Override
	public List<RestorePointSource> findAllSourcesByType(String type) {
		// The raw cast returns the provider's list as List<RestorePointSource>; unlike
		// findAllSources, its elements get no actions, and a type no provider supports yields an
		// empty list.
		return (List) findProviderForType(type)
					.map(p -> p.findAllSources())
					.orElse(new ArrayList<>());
	}

}
