package com.seldevel.ecx.api.endeavour.catalog.storage.type;

/**
 * Body of POST {supportedObjectName}/query: the filter expression, sent in the body instead of
 * the query string.
 */
public class GetSupportedObjectFilter {

	private String filter;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
