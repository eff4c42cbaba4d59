package com.seldevel.ecx.serviceprovider.common.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A composite implementation to aggregate multiple {@link StorageFilter} instances. Filters inside this filter can be
 * added using the {@link #addFilter(StorageFilter)} and {@link #addAllFilters(Collection)} methods.
 * <p>
 * This filter only accepts a given {@link com.seldevel.ecx.serviceprovider.common.storage.Storage} instance if and
 * only if all added filters accept it.
 * </p>
 * <p>
 * Please note that this filter is not thread-safe!
 * </p>
 * 
 * @see StorageFilter
 */
public class CompositeStorageFilter implements StorageFilter {

    /**
     * Holds the filters in insertion order. test runs them in this order and stops at the first
     * rejection.
     */
    private List<StorageFilter> filters = new ArrayList<>();

    /**
     * Adds the specified filter to the list of filters involved when testing a specified input. Please note that this
     * call is ignored if null is given as the parameter value.
     * 
     * @param filter
     *            The filter to be added
     */
    public void addFilter(StorageFilter filter) {
        // Null is ignored here, so a caller can pass an optional filter without checking it first.
        if (filter != null) {
            filters.add(filter);
        }
    }

    /**
     * Adds all the specified filters to the list of filters involved when testing a specified input.
     * 
     * @param filters
     *            The filters to be added
     */
    public void addAllFilters(Collection<StorageFilter> filters) {
        // Unlike addFilter, elements are not null-checked here. A null collection makes
        // ArrayList.addAll throw NullPointerException.
        this.filters.addAll(filters);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean test(Storage input) {
        // A null storage is rejected before any filter runs, so individual filters never receive
        // null from this composite.
        if (input == null) {
            return false;
        } else {
            return acceptsFilters(input);
        }
    }

    /*
     * test the input with all registered filters
     */
    private boolean acceptsFilters(Storage input) {
        // Short-circuits on the first filter that rejects, so filters added later are not
        // evaluated for that input. Put cheap filters first.
        for (StorageFilter filter : filters) {
            if (!filter.test(input)) {
                return false;
            }
        }
        // Reached with an empty filter list too, so an empty composite accepts every non-null
        // storage.
        return true;
    }

    /**
     * Returns the number of filters registered for this quasi compound filter.
     * 
     * @return The number of filters used to compose this filter
     */
    public int filterCount() {
        return filters.size();
    }

    /**
     * Returns true if this composite filter does not contain any filters.
     * 
     * @return True if this filter contains no filters
     */
    public boolean isEmpty() {
        return filters.isEmpty();
    }
}
