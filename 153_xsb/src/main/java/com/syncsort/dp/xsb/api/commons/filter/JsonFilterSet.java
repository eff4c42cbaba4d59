package com.syncsort.dp.xsb.api.commons.filter;

import java.util.ArrayList;
import java.util.List;

/** An ordered set of filters whose toString is the JSON of the "filter" request parameter. */
public class JsonFilterSet {

	private final List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();

	public void add(JsonFilterWithOp filter) {
		filters.add(filter);
	}

	@Override
	public String toString() {
		return JsonFilterWithOp.toString(filters);
	}
}
