/*
 * Builds one ResourceAssociationRepositoryImpl per resource type and keeps it in a map, handing
 * each new repository every service this factory was given plus the caller's name repository.
 * createRepository and removeAllProfileAssociations are synchronized on the factory, so checking,
 * filling and walking the map never interleave. Removing a profile's associations reaches only
 * repositories already created through this factory.
 */
package com.seldevel.ecx.resource.association;

import com.seldevel.ecx.resource.association.diff.ReleaseRetriever;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.change.OptionsChangeResolver;
import com.seldevel.ecx.resource.association.option.diff.service.OptionsDiffService;
import com.seldevel.ecx.resource.association.option.repository.OptionsAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.profile.diff.service.ProfilesDiffService;
import com.seldevel.ecx.resource.association.profile.repository.ProfilesAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.seldevel.ecx.api.spec.domain.StorageProfileRBAC;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CachedResourceAssociationFactory implements ResourceAssociationRepositoryFactory {
	
	private final StorageProfileRepository storageProfileRepository;
	private final StorageProfileRBAC storageProfileRbac;
	private final ProfilesAssociationRepositoryFactory profilesRepositoryFactory;
	private final OptionsAssociationRepositoryFactory optionsRepositoryFactory;
	private final OptionsDiffService optionsDiffService;
	private final ProfilesDiffService profilesDiffService;
	private final ReleaseRetriever releaseRetriever;
	/**
	 * Keyed by the type string given to createRepository; nothing in this class ever removes an
	 * entry.
	 */
	private final Map<String,ResourceAssociationRepository> cached;
	private final OptionsChangeResolver optionsChangeResolver;
	
	public CachedResourceAssociationFactory( StorageProfileRepository storageProfileRepository, 
			StorageProfileRBAC storageProfileRbac,
			ProfilesAssociationRepositoryFactory profilesRepositoryFactory,
			OptionsAssociationRepositoryFactory optionsRepositoryFactory,
			OptionsDiffService optionsDiffService,
			ProfilesDiffService profilesDiffService,
			ReleaseRetriever releaseRetriever,
			OptionsChangeResolver optionsChangeResolver ) {
		// Only these two dependencies are checked for null here; the others are passed on to each
		// repository as given.
		this.storageProfileRepository = Objects.requireNonNull(storageProfileRepository);
		this.storageProfileRbac = Objects.requireNonNull(storageProfileRbac);
		this.profilesRepositoryFactory = profilesRepositoryFactory;
		this.optionsRepositoryFactory = optionsRepositoryFactory;
		this.optionsDiffService = optionsDiffService;
		this.profilesDiffService = profilesDiffService;
		this.releaseRetriever = releaseRetriever;
		this.optionsChangeResolver = optionsChangeResolver;
		this.cached = new HashMap<>();
	}
	
	@Override
	public synchronized ResourceAssociationRepository createRepository(String type, NameRepository nameRepository) {
		// The first call for a type fixes its name repository: a later call with the same type but
		// another NameRepository gets the cached instance, built with the first one.
		if ( cached.containsKey(type) ) {
			return cached.get(type);
		}
		// Building and storing happen inside one synchronized call, so two threads asking for the
		// same type still end up with a single repository.
		ResourceAssociationRepository repository = repository( type, nameRepository );
		cached.put(type, repository);
		return repository;
	}
	
	private ResourceAssociationRepositoryImpl repository( String type, NameRepository nameRepository ) {
		return new ResourceAssociationRepositoryImpl(type, 
				storageProfileRepository, 
				storageProfileRbac, 
				profilesRepositoryFactory, 
				optionsRepositoryFactory, 
				optionsDiffService,
				profilesDiffService,
				releaseRetriever, 
				nameRepository,
				optionsChangeResolver );
	}

	@Override
	public synchronized void removeAllProfileAssociations(long storageProfileId) {
		for ( ResourceAssociationRepository repository : cached.values() ) {
			// Each cached type drops its associations for the profile; a type never requested from
			// this factory has no repository here and is not touched.
			repository.removeAssociatedResourcesForProfile(storageProfileId);
		}
	}
}
