/*
 * Decorates an AssociationRepository with an AssociationRepositoryCache. Reads are answered only
 * from the cache, which fills itself from the wrapped repository's findAll on first use. Each save
 * or remove goes to the wrapped repository first and then to the cache.
 */
package com.seldevel.ecx.resource.association.repository.cache;

import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.repository.Persistable;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class CachedAssociationRepositoryDecorator<P extends Persistable> implements AssociationRepository<P> {
	private final AssociationRepositoryCache<P> associationRepositoryCache;
	private final AssociationRepository<P> repository;

	public CachedAssociationRepositoryDecorator(final AssociationRepository<P> repository) {
		// The method reference resolves to the no-argument findAll, matching LoadOperation.
		this.associationRepositoryCache = new AssociationRepositoryCache<P>(repository::findAll);
		this.repository = repository;
	}

	@Override
	public List<P> findAll() {
		return this.associationRepositoryCache.findAll();
	}

	@Override
	public List<P> findAll(final Query<? super P> query) {
		return this.associationRepositoryCache.findAll(query);
	}

	@Override
	public Optional<P> findFirst(final Query<P> query) {
		return this.associationRepositoryCache.findFirst(query);
	}

	@Override
	public void save(final P p) {
		// If the repository save throws, the cache put is skipped and the cache keeps its previous
		// state.
		this.repository.save(p);
		this.associationRepositoryCache.put(p);
	}

	@Override
	public void save(final Set<P> ps) {
		this.repository.save(ps);
		this.associationRepositoryCache.putAll(ps);
	}

	@Override
	public void remove(final Query<? super P> query) {
		this.repository.remove(query);
		this.associationRepositoryCache.removeWhere(query);
	}
}
