package com.seldevel.ecx.resource.association.query.common;

import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.query.Query;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Convenience class for defining queries.
 * 
 */
public class Queries {

	/** Hidden constructor */
	private Queries() {
	}

	/**
	 * <p>Let {@code a} be a query such that {@code a.test(t)} is true, and let
	 * {@code b} be a query such that {@code b.test(t)} is true. Then, for the
	 * query {@code q} created by this method, {@code q.test(t)} is true.
	 * 
	 * @param subQueries the queries for the resulting query's test function to run
	 * @return a query satisfied only when all queries are satisfied
	 */
	@SafeVarargs
	public static <T> Query<T> and(final Query<T>... subQueries) {
		return new AndQuery<>(subQueries);
	}

	/**
	 * <p>Let {@code a} be a query such that {@code a.test(t)} is true, and let
	 * {@code b} be a query such that {@code b.test(t)} is true. Then, for the
	 * query {@code q} created by this method, {@code q.test(t)} is true.
	 * 
	 * @param subQueries the list of queries for the resulting query's test function to run
	 * @return a query satisfied only when all queries are satisfied
	 */
	public static <T> Query<T> and(final List<Query<T>> subQueries) {
		return new AndQuery<>(subQueries);
	}
	
	/**
	 * Returns a query that tests objects for their ProviderNodeId
	 * 
	 * @param providerNodeId the desired provider node ID
	 * @return a query that {@link Query#test(Object)} the {@link Queryable#getProviderNodeId() provider node ID}.
	 */
	public static <P extends Queryable> Query<P> hasProviderNodeId(final String providerNodeId) {
		// A null ID still gives a one-element list holding null. The query then matches only
		// entities whose ID is null and emits EQUALS null.
		return new ProviderNodeIdQuery<>(Arrays.asList(providerNodeId));
	}
	
	/**
	 * Creates a query that tests Queryables for their metadata
	 * paths.
	 * 
	 * @param metadataPath the desired metadata path
	 * @return a query that {@link Query#test(Object)} the metadata path.
	 */
	public static <P extends Queryable> Query<P> hasMetadataPath(final MetadataPath metadataPath) {
		// A null path gives an empty list, so test rejects every entity and the filter operation
		// (IN with no values) matches nothing.
		return new MetadataPathQuery<>(toList(metadataPath));
	}
	
	private static List<String> toList(final MetadataPath metadataPath) {
		return stream(metadataPath)
			.map(MetadataPath::toString)
			.collect(Collectors.toList());
	}
	
	/**
	 * Null becomes an empty stream rather than a stream holding a single null.
	 */
	private static <T> Stream<T> stream(final T element) {
		if(element == null) {
			return Stream.empty();
		} else {
			return Stream.of(element);
		}	
	}

	/**
	 * Creates a query that tests entities by their metadata path according to the desired set.
	 * 
	 * @param metadataPaths the desired values
	 * @return a query that {@link Query#test(Object)} by metadata paths.
	 */
	public static <P extends Queryable> Query<P> metadataPathIn(final List<MetadataPath> metadataPaths) {
		// A null list becomes an empty list, not null, so every entity is rejected. A null element
		// fails in MetadataPath::toString with a NullPointerException.
		final List<String> convertedMetadataPaths = stream(metadataPaths).map(MetadataPath::toString).collect(Collectors.toList());
		return new MetadataPathQuery<>(convertedMetadataPaths);
	}
	
	private static <T> Stream<T> stream(final Collection<T> collection) {
		if(collection == null) {
			return Stream.empty();
		} else {
			return collection.stream();
		}	
	}

	/**
	 * Defines a query that accepts objects whose primary key is equal to the
	 * given primary key.
	 * 
	 * @param pk
	 *            the desired primary key
	 */
	public static <P extends Queryable> Query<P> hasPrimaryKey(final String pk) {
		// As with hasProviderNodeId, a null pk gives the list [null], not a null list.
		final List<String> pks = Arrays.asList(pk);
		return new PrimaryKeyQuery<>(pks);
	}
	
	/**
	 * Defines a query by the primary key.
	 * @param pks
	 *            the desired values
	 */
	public static <P extends Queryable> Query<P> primaryKeyIn(final List<String> pks) {
		// A null list is passed on as is, so the query accepts every entity and emits no filter
		// operations.
		return new PrimaryKeyQuery<>(pks);
	}
}
