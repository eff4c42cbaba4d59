package com.seldevel.ecx.resource.association.query.common;

import java.util.List;

/**
 * Defines a query for a collection of Queryables based on provider node ID.
 */
public class ProviderNodeIdQuery<T extends Queryable> extends CollectionBasedQuery<T, String> {

	public ProviderNodeIdQuery(final List<String> providerNodeIds) {
		super(providerNodeIds);
	}

	@Override
	protected String findTestableValue(final T entity) {
		return entity.getProviderNodeId();
	}

	@Override
	protected String propertyName() {
		// The property name written into filter operations built from provider node ID values.
		return "providerNodeId";
	}
}
