package com.syncsort.dp.xsb.api.commons.base;

import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.Iterator;
import java.util.Map;

/**
 * Query options of a list request with typed Filters. Built from the raw request parameters alone,
 * "filter", "sort" and "embed" are parsed from them.
 */
public class BaseQueryOptions extends BaseQueryCriteria {

	public BaseQueryOptions(Map<String, Object> requestParams) {
		super(requestParams);
		Object filter = this.requestParams.get(FILTER);
		Object sort = this.requestParams.get(SORT);
		Object embed = this.requestParams.get(EMBED);
		setFilters(filter == null ? null : Filters.fromString(filter.toString()));
		setSorters(sort == null ? null : Sorters.fromString(sort.toString()));
		setEmbed(embed == null ? null : new Embed(embed.toString()));
	}

	public BaseQueryOptions(Map<String, Object> requestParams, Filters filters, Sorters sorters, Embed embed) {
		super(requestParams);
		setFilters(filters);
		setSorters(sorters);
		setEmbed(embed);
	}

	@Override
	public Filters getFilters() {
		return (Filters) super.getFilters();
	}

	public void setFilters(Filters filters) {
		setBaseFilters(filters);
	}

	/** Removes the first filter on the property and returns its value as text, or null. */
	public String getAndRemoveFilterValue(String property) {
		return getAndRemoveFilterValue(property, null);
	}

	/**
	 * Removes the first filter on the property with the given operator (any operator when null) and
	 * returns its value as text, or null.
	 */
	public String getAndRemoveFilterValue(String property, FilterOperator operator) {
		Filters filters = getFilters();
		if (filters == null) {
			return null;
		}
		Iterator<FilterWithOp> it = filters.getFilterList().iterator();
		while (it.hasNext()) {
			FilterWithOp f = it.next();
			if (f != null && property.equals(f.getProperty()) && opMatches(f.getOp(), operator)) {
				it.remove();
				return f.getValue() == null ? null : f.getValue().toString();
			}
		}
		return null;
	}

	public BaseQueryOptions copy() {
		BaseQueryOptions copy = new BaseQueryOptions(requestParams, getFilters() == null ? null : getFilters().copy(),
				getSorters() == null ? null : getSorters().copy(), getEmbed());
		copy.setPageSize(getPageSize());
		copy.setPageStartIndex(getPageStartIndex());
		return copy;
	}
}
