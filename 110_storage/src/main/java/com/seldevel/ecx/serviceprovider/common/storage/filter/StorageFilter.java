package com.seldevel.ecx.serviceprovider.common.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.function.Predicate;

/**
 * A filter to narrow down a set of {@link Storage} objects. A {@link Storage} object that does not
 * pass the test is thrown out.
 * <p>
 * The {@link Predicate#test(Object)} method is a way of implementing search queries on a set of
 * {@link Storage} objects. Applied to the fringe case of single instance, the filter will let the
 * {@link Storage} object pass only if it matches.
 */
public interface StorageFilter extends Predicate<Storage> {

    /**
     * Redeclared without change. The and, or and negate defaults still come from Predicate.
     */
    @Override
    public boolean test(Storage input);
}
