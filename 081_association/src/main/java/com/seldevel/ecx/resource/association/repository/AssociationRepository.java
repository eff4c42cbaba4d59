package com.seldevel.ecx.resource.association.repository;

import com.seldevel.ecx.resource.association.query.Query;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Queries act as predicates here. findAll and remove accept queries on any supertype of P, but
 * findFirst takes only Query<P>.
 */
public interface AssociationRepository<P extends Persistable> {

	/**
	 * Retrieves all Persistables
	 * 
	 * @return a List of all persisted Persistables.
	 */
	public List<P> findAll();

	/**
	 * Find all of the Persistables that match a query.
	 */
	public List<P> findAll(Query<? super P> query);

	/**
	 * Returns the first Persistable that matches the given query.
	 * 
	 * @param query the query defining the desired objects.
	 * @return the first Persistable matching the query, or an empty Optional if none match.
	 * @see #findAll(Query)
	 */
	public Optional<P> findFirst(final Query<P> query);

	/**
	 * Saves a persistable.
	 */
	public void save(final P persistable);

	/**
	 * Saves a set of persistables.
	 */
	public void save(final Set<P> persistables);

	/**
	 * 
	 * @param query defines the persistables to remove
	 */
	public void remove(final Query<? super P> query);
}
