package com.seldevel.ecx.resource.association.query.common;

import java.util.List;

/**
 * Defines a query for a collection of Queryables based on their primary keys.
 */
public class PrimaryKeyQuery<T extends Queryable> extends CollectionBasedQuery<T, String> {
	
	public PrimaryKeyQuery(final List<String> pks) {
		super(pks);
	}

	@Override
	protected String findTestableValue(final T entity) {
		return entity.getPrimaryKey();
	}
	
	@Override
	protected String propertyName() {
		// The property name written into filter operations built from primary key values.
		return "pk";
	}
}
