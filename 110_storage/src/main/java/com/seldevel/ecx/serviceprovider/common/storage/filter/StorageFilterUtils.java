package com.seldevel.ecx.serviceprovider.common.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * A utility class implementing some filter functions for sets of {@link Storage} objects. The actual filtering logic is
 * being satisfied by objects implementing the {@link Predicate} functional interface.
 * <p>
 * All methods return a new {@link List} object containing the data objects that have passed the filter. A null input
 * results in an empty list, a null filter lets every element pass.
 */
public class StorageFilterUtils {

    /**
     * Filters each {@link Storage} instance inside the given {@link Collection} object according to the filter logic.
     * The returned result is copy of the matching {@link Storage} instances.
     * 
     * @param input
     *            The input collection
     * @param filter
     *            The filter to be applied on each element in the input collection
     * @return The filtered list
     * @see #filterStorages(Collection, Predicate)
     */
    public static List<Storage> filter(Collection<Storage> input, Predicate<? super Storage> filter) {
        // Returns a new empty list on each call, so the caller can add to it without affecting
        // other callers.
        if (input == null) {
            return new ArrayList<Storage>();
        }
        // With no filter, every element passes, including nulls. The input is still copied, so
        // changing the result never changes the input.
        if (filter == null) {
            return new ArrayList<Storage>(input);
        }
        return filterStorages(input, filter);
    }

    /*
     * implements the filtering task on a given Collection object using the specified Predicate
     */
    private static List<Storage> filterStorages(Collection<Storage> input, Predicate<? super Storage> filter) {
        // Keeps the input's iteration order and any duplicates. Matching elements are the same
        // instances, not copies.
        List<Storage> matchingStorages = new ArrayList<Storage>();
        for (Storage storage : input) {
            // Elements reach the filter as they are, null included. Whether null passes depends on
            // the filter.
            if (filter.test(storage)) {
                matchingStorages.add(storage);
            }
        }
        return matchingStorages;
    }
}
