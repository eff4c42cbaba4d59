/*
 * Wraps a set of Long profile ids as a value that its operations never change. remove, add and
 * intersect each copy the backing set through executeWithCopy, apply the set operation to the copy
 * and return a new instance. Duplicate ids collapse on construction, and toList and toSet hand out
 * fresh copies, so callers can't reach the internal set.
 */
package com.seldevel.ecx.resource.association.profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class ProfileIdSet {

    private final Set<Long> values;

    public ProfileIdSet(Collection<Long> values) {
        // Copies the given collection, so later changes to the caller's collection don't affect
        // this set; a null collection fails here with a NullPointerException.
        this.values = new HashSet<>(values);
    }

    private ProfileIdSet() {
        this.values = new HashSet<>();
    }

    public static ProfileIdSet of(Long... ids) {
        return new ProfileIdSet(Arrays.asList(ids));
    }

    public static ProfileIdSet empty() {
        return new ProfileIdSet();
    }

    /**
     * Order follows HashSet iteration, not the order in which the ids were given.
     */
    public List<Long> toList() {
        return new ArrayList<>(values);
    }

    public Set<Long> toSet() {
        return new HashSet<>(values);
    }

    public ProfileIdSet remove(ProfileIdSet set) {
        return remove(set.toSet());
    }

    public ProfileIdSet remove(Collection<Long> toRemove) {
        return executeWithCopy(copy -> copy.removeAll(toRemove));
    }

    /**
     * The function's return value, such as the boolean from removeAll, is discarded; only the
     * changed copy is kept.
     */
    private ProfileIdSet executeWithCopy(Function<Set<Long>, ?> func) {
        Set<Long> copy = new HashSet<>(this.values);
        func.apply(copy);
        return new ProfileIdSet(copy);
    }

    public ProfileIdSet add(ProfileIdSet set) {
        return add(set.toSet());
    }

    public ProfileIdSet add(Collection<Long> toAdd) {
        return executeWithCopy(copy -> copy.addAll(toAdd));
    }

    public ProfileIdSet intersect(ProfileIdSet set) {
        return intersect(set.toSet());
    }

    public ProfileIdSet intersect(Collection<Long> other) {
        return executeWithCopy(copy -> copy.retainAll(other));
    }

    public ProfileIdSet copy() {
        return new ProfileIdSet(this.values);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
