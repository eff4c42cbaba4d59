package com.seldevel.ecx.resource.association.query.common;

import java.util.List;

/**
 * Defines a query for a collection of Queryables based on metadata paths.
 */
public class MetadataPathQuery<T extends Queryable> extends CollectionBasedQuery<T, String> {
	
	public MetadataPathQuery(final List<String> metadataPaths) {
		super(metadataPaths);
	}

	@Override
	protected String findTestableValue(final T entity) {
		return entity.getMetadataPath();
	}

	@Override
	protected String propertyName() {
		// The property name written into filter operations built from metadata path values.
		return "metadataPath";
	}
}
