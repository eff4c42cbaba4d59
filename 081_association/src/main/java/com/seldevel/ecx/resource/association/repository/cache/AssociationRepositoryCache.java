/*
 * Keeps an in-memory map of persistables keyed by the resource primary key derived from each
 * metadata path. The map is filled from the LoadOperation on the first read, write or removal.
 * After that, puts and removals change only the map, and queries run as predicates over its
 * values.
 */
package com.seldevel.ecx.resource.association.repository.cache;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.repository.Persistable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

class AssociationRepositoryCache<P extends Persistable> {

	/**
	 * Read and set only inside the synchronized loadIfNotLoaded.
	 */
	private boolean isLoaded = false;
	private final Map<String, P> cache = new ConcurrentHashMap<String, P>();

	private final LoadOperation<P> loadOperation;

	public AssociationRepositoryCache(final LoadOperation<P> loadOperation) {
		this.loadOperation = loadOperation;
	}

	/**
	 * Synchronized so that concurrent first calls run the load operation once.
	 */
	private synchronized void loadIfNotLoaded() {
		if(!this.isLoaded) {
			loadOperation.findAll().forEach(p -> {
				final P replacedValue = this.cache.put(key(p), p);
			});
			this.isLoaded = true;
		}
	}

	public void putAll(final Collection<P> values) {
		values.forEach(this::put);
	}

	/**
	 * Loading first keeps a later first-time load from overwriting this newer value with an older
	 * stored copy.
	 */
	public void put(final P value) {
		loadIfNotLoaded();
		this.cache.put(key(value), value);
	}

	/**
	 * Two persistables with the same metadata path get the same key, so the later put replaces the
	 * earlier one.
	 */
	private static String key(final Persistable persistable) {
		return ResourceAssociationUtil.getResourcePk(persistable.getMetadataPath());
	}

	public List<P> findAll() {
		loadIfNotLoaded();
		// Copies the values into a new list, so later cache changes do not alter the returned
		// list.
		return this.cache.values().stream().collect(Collectors.toList());
	}

	public List<P> findAll(final Query<? super P> query) {
		loadIfNotLoaded();
		return this.cache.values().stream().filter(query).collect(Collectors.toList());
	}

	public Optional<P> findFirst(final Query<? super P> query) {
		loadIfNotLoaded();
		return this.cache.values().stream().filter(query).findFirst();
	}

	public void removeWhere(final Query<? super P> query) {
		loadIfNotLoaded();
		// The matches are collected into a list first and then removed one by one using the key of
		// each.
		final List<P> elements = findAll(query);
		elements.forEach(persistable -> {
			final P removed = cache.remove(key(persistable));
		});
	}

	public interface LoadOperation<P extends Persistable> {
		public List<P> findAll();
	}
}
