package com.seldevel.ecx.resource.association.query.common;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches an entity when findTestableValue returns a value present in the desired list, and emits
 * one filter operation on propertyName().
 */
abstract class CollectionBasedQuery<T, R> implements Query<T> {

	private final List<R> desired;

	/**
	 * Initializes this instance to accept entities whose testable value is present
	 * in {@code desired}. In the event {@code desired} is null, then every
	 * entity will pass this filter.
	 * 
	 * @param desired a List of the desired values
	 */
	protected CollectionBasedQuery(final List<R> desired) {
		this.desired = desired;
	}

	/**
	 * @return true if and only if {@link #findTestableValue(Object)} is equal to
	 *					one of the values passed into this instance's constructor,
	 *					or if null was passed into this instance's constructor. False
	 *					otherwise.
	 */
	@Override
	public boolean test(final T t) {
		// Null means no restriction. An empty list still reaches contains, which is always false.
		if(this.desired == null) {
			return true;
		}

		return this.desired.contains(findTestableValue(t));
	}
	
	@Override
	public List<FilterOperation> toFilterOperations() {
		// Null produces no filter operations. An empty list becomes IN with no values, matching nothing.
		if(this.desired == null) {
			return new ArrayList<>();
		}
		
		// One value becomes EQUALS and more become IN with the whole list, so ["a"] gives EQUALS
		// "a" and ["a", "b"] gives IN ["a", "b"].
		if(this.desired.size() == 1) {
			return FilterOperations.of(FilterOperations.exactly(propertyName(), this.desired.get(0)));
		}
		
		return FilterOperations.of(FilterOperations.in(propertyName(), this.desired));
	}
	
	protected abstract R findTestableValue(final T entity);
	
	protected abstract String propertyName();
}
