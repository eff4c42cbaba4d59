/*
 * Carries the action's name and its already-serialized result for the response body.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/** The result of a catalog action (aggregate, distinct, exportdata), as JSON. */
public class CatalogActionResultsResource extends BaseResourceSupport {

	private final String action;
	private final String results;

	public CatalogActionResultsResource(String action, String results) {
		this.action = action;
		this.results = results;
	}

	public String getAction() {
		return action;
	}

	/**
	 * JsonRawValue writes this string into the output as-is, so it must already be valid JSON,
	 * such as the aggregation array.
	 */
	@JsonRawValue
	public String getResults() {
		return results;
	}
}
