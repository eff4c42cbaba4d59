package com.syncsort.dp.xsb.api.commons.base;

import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;

/** Filters of an API query, as handed to the persistence layer. */
public class BaseFilters extends XSBFilters {

	public BaseFilters(XSBFilterWithOp[] filters) {
		super(filters);
	}
}
