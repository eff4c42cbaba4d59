/*
 * Carries an array of FilterWithOp conditions; the getter and setter pass the same array reference
 * through.
 */
package com.seldevel.ecx.api.progress.resource;

import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

public class FilterRequest {

  private FilterWithOp filters[];

public FilterWithOp[] getFilters() {
	return filters;
}

public void setFilters(FilterWithOp[] filters) {
	this.filters = filters;
}

}
