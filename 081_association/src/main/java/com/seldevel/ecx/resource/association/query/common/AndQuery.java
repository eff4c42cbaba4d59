package com.seldevel.ecx.resource.association.query.common;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/** A Query that is only satisfied when all of the sub queries are satisfied */
class AndQuery<T> implements Query<T> {

	/**
	 * Never null after construction; a null argument becomes an empty list, which passes every
	 * test.
	 */
	private final List<Query<T>> queries;

	/**
	 * Creates a query the {@link #test(Object) test} method will return true
	 * for an object only if it passes the {@code test} method of all of
	 * {@code queries}.
	 * <p>
	 * Note that a null {@code queries} parameter is treated the same as an empty
	 * array. It will create a query whose {@link #test(Object) test} will
	 * always return true for anything that it runs against.
	 * 
	 * @param queries the list of queries to all run.
	 */
	@SafeVarargs
	public AndQuery(final Query<T>... queries) {
		// The varargs form goes through the list constructor so both forms share the same null
		// handling.
		this(toList(queries));
	}

	@SafeVarargs
	private static <R> List<Query<R>> toList(final Query<R>... queries) {
		if(queries == null) {
			return new ArrayList<>();
		} else {
			// Arrays.asList is a fixed-size view backed by the caller's array, so later writes to
			// that array change this query.
			return Arrays.asList(queries);
		}		
	}
	
	/**
	 * Creates a query the {@link #test(Object) test} method will return true
	 * for an object only if it passes the {@code test} method of all of
	 * {@code queries}.
	 * <p>
	 * Note that a null {@code queries} parameter is treated the same as an empty
	 * array. It will create a query whose {@link #test(Object) test} will
	 * always return true for anything that it runs against.
	 * 
	 * @param queries the list of queries to all run.
	 */
	public AndQuery(final List<Query<T>> queries) {
		if(queries == null) {
			this.queries = new ArrayList<>();
		}
		else {
			this.queries = queries;
		}
	}

	@Override
	public boolean test(final T t) {
		// Stops at the first failing sub-query, so later sub-queries are not run for that object.
		for(final Query<T> query : this.queries) {
			if(!query.test(t)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public List<FilterOperation> toFilterOperations() {
		// Each sub-query's operations are joined in order with no grouping, so two single-value
		// sub-queries yield two EQUALS operations.
		return this.queries.stream()
			.map(Query::toFilterOperations)
			.flatMap(Collection::stream)
			.collect(Collectors.toList());
	}
}
