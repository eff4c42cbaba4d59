/*
 * Holds the filter array exactly as given and finds filters by exact property name, first match in
 * array order. fromString maps blank text to an empty array, while the constructor and setter
 * accept null, which getFilter and toString both treat as no filters.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;

/** The filters of the "filter" request parameter as JsonFilterWithOp, bound from its JSON array. */
public class JsonFilters {

	private JsonFilterWithOp[] filters;

	public JsonFilters(JsonFilterWithOp[] filters) {
		this.filters = filters;
	}

	public JsonFilterWithOp[] getFilters() {
		return filters;
	}

	public void setFilters(JsonFilterWithOp[] filters) {
		this.filters = filters;
	}

	/** First filter on the property, or null. */
	public JsonFilterWithOp getFilter(String property) {
		if (filters != null) {
			for (JsonFilterWithOp filter : filters) {
				// Null entries and a null property never match.
				if (filter != null && property != null && property.equals(filter.getProperty())) {
					return filter;
				}
			}
		}
		return null;
	}

	public static JsonFilters fromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new JsonFilters(new JsonFilterWithOp[0]);
		}
		return new JsonFilters(JsonFilterWithOp.deSerialize(text));
	}

	@Override
	public String toString() {
		return JsonFilterWithOp.toString(filters == null ? new JsonFilterWithOp[0] : filters);
	}
}
