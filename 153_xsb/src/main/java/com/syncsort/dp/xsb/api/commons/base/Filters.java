/*
 * Holds the "filter" parameter's filters in its own mutable list, passing null to BaseFilters and
 * answering through overridden getFilters, getFilter and putFilter. Lookups compare property names
 * exactly and go in list order. getFilterList() hands out the live list, so callers such as
 * BaseQueryOptions remove filters from it directly, and copy() is what gives an independent list.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** The filters of the "filter" request parameter, bound from its JSON array. */
public class Filters extends BaseFilters {

	/**
	 * May hold null entries from the given array; each lookup skips them.
	 */
	private final List<FilterWithOp> filterList = new ArrayList<FilterWithOp>();

	public Filters(FilterWithOp[] filters) {
		super(null);
		if (filters != null) {
			// Elements are copied into the list, so later changes to the array do not show here.
			filterList.addAll(Arrays.asList(filters));
		}
	}

	@Override
	public FilterWithOp[] getFilters() {
		// A new array on each call; changing it leaves the list unchanged.
		return filterList.toArray(new FilterWithOp[0]);
	}

	public List<FilterWithOp> getFilterList() {
		// The live list, not a copy: removals through it change these filters.
		return filterList;
	}

	/** The filters on the property, in order. */
	public List<FilterWithOp> getFilterList(String property) {
		List<FilterWithOp> result = new ArrayList<FilterWithOp>();
		for (FilterWithOp filter : filterList) {
			// A null property matches nothing and gives an empty list.
			if (filter != null && property != null && property.equals(filter.getProperty())) {
				result.add(filter);
			}
		}
		return result;
	}

	/** First filter on the property, or null. */
	@Override
	public FilterWithOp getFilter(String property) {
		for (FilterWithOp filter : filterList) {
			if (filter != null && property != null && property.equals(filter.getProperty())) {
				return filter;
			}
		}
		return null;
	}

	public void addFilter(FilterWithOp filter) {
		filterList.add(filter);
	}

	@Override
	public void putFilter(XSBFilterWithOp filter) {
		if (filter instanceof FilterWithOp) {
			// A FilterWithOp is stored as the same object; any other XSBFilterWithOp is rebuilt
			// from its property, op and value; null is ignored here, whereas addFilter stores null
			// as given.
			filterList.add((FilterWithOp) filter);
		} else if (filter != null) {
			FilterWithOp copy = new FilterWithOp(filter.getProperty(), filter.getOp(), null);
			copy.setValue(filter.getValue());
			filterList.add(copy);
		}
	}

	/** Removes and returns the first filter on the property, or null. */
	public FilterWithOp getAndRemoveFilter(String property) {
		Iterator<FilterWithOp> it = filterList.iterator();
		while (it.hasNext()) {
			FilterWithOp filter = it.next();
			if (filter != null && property != null && property.equals(filter.getProperty())) {
				it.remove();
				return filter;
			}
		}
		return null;
	}

	public Filters copy() {
		List<FilterWithOp> copies = new ArrayList<FilterWithOp>();
		for (FilterWithOp f : filterList) {
			// New FilterWithOp objects, so removing or changing filters in the copy leaves this
			// list alone.
			copies.add(f == null ? null : new FilterWithOp(f.getProperty(), f.getOp(), f.getValue()));
		}
		return new Filters(copies.toArray(new FilterWithOp[0]));
	}

	public static Filters fromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			// Blank text gives empty Filters, not null, unlike BaseQueryCriteria's public
			// constructor.
			return new Filters(new FilterWithOp[0]);
		}
		return new Filters(FilterWithOp.deSerialize(text));
	}

	@Override
	public String toString() {
		return FilterWithOp.toString(getFilters());
	}
}
