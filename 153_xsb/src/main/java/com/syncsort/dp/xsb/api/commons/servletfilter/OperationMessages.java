package com.syncsort.dp.xsb.api.commons.servletfilter;

/** Audit log texts of the API operations (MessageFormat patterns: {0} what, {1} its name). */
public class OperationMessages {

	public final String RETRIEVED_ALL = "Retrieved all {0}";
	public final String RETRIEVED_RESOURCE = "Retrieved {0} {1}";
	public final String CREATED_RESOURCE = "Created {0} {1}";
	public final String UPDATED_RESOURCE = "Updated {0} {1}";
	public final String DELETED_RESOURCE = "Deleted {0} {1}";
}
