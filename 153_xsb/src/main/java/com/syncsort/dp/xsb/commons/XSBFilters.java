package com.syncsort.dp.xsb.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The filters of a query, in order; a property may carry several filters (e.g. a range). */
public class XSBFilters {

	private final List<XSBFilterWithOp> filters = new ArrayList<XSBFilterWithOp>();

	public XSBFilters(XSBFilterWithOp[] filters) {
		if (filters != null) {
			this.filters.addAll(Arrays.asList(filters));
		}
	}

	public XSBFilterWithOp[] getFilters() {
		return filters.toArray(new XSBFilterWithOp[0]);
	}

	/** First filter on the property, or null. */
	public XSBFilterWithOp getFilter(String property) {
		for (XSBFilterWithOp filter : filters) {
			if (filter != null && property != null && property.equals(filter.getProperty())) {
				return filter;
			}
		}
		return null;
	}

	public void putFilter(XSBFilterWithOp filter) {
		filters.add(filter);
	}
}
