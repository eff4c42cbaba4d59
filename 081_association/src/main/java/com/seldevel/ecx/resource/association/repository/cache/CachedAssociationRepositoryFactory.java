/*
 * Hands out one cached repository per type string. On the first request for a type, it builds the
 * repository with the subclass's createRepository and wraps it in a
 * CachedAssociationRepositoryDecorator. Later requests for the same type get that same instance,
 * so they all share one cache.
 */
package com.seldevel.ecx.resource.association.repository.cache;

import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.repository.AssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.repository.Persistable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public abstract class CachedAssociationRepositoryFactory<P extends Persistable> implements AssociationRepositoryFactory<P> {

	private final Cache<P> cache = new Cache<>();

	@Override
	public AssociationRepository<P> create(final String type) {
		// createRepository runs only when the type has no entry yet.
		return this.cache.findOrCreate(type, () -> cached(createRepository(type)));
	}

	private CachedAssociationRepositoryDecorator<P> cached(final AssociationRepository<P> repository) {
		return new CachedAssociationRepositoryDecorator<P>(repository);
	}

	protected abstract AssociationRepository<P> createRepository(final String type);

	private static class Cache<P extends Persistable> {
		private final Map<String, AssociationRepository<P>> cache = new ConcurrentHashMap<String, AssociationRepository<P>>();

		public Cache() {
			// Default Constructor
		}

		/**
		 * Synchronization together with computeIfAbsent means each type's repository and cache are
		 * created only once.
		 */
		public synchronized AssociationRepository<P> findOrCreate(final String type, final Supplier<AssociationRepository<P>> creationFunction) {
			return this.cache.computeIfAbsent(type, key -> creationFunction.get());
		}
	}
}
