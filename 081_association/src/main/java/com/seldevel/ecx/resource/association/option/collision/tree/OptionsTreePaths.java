/*
 * Holds a copied list of options tree paths and answers questions across all of them: which option
 * wins, whether their values conflict, and which options were overridden or present at all. The
 * order of the list matters, since the last path supplies the winning option.
 */
package com.seldevel.ecx.resource.association.option.collision.tree;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.collision.Collision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class OptionsTreePaths implements Iterable<OptionsTreePath> {

    private final List<OptionsTreePath> paths;

    public OptionsTreePaths(Collection<OptionsTreePath> paths) {
        // Copies the given collection, so later changes to it do not affect this object; null
        // becomes an empty list.
        this.paths = notNull(paths);
    }

    private static List<OptionsTreePath> notNull(Collection<OptionsTreePath> paths) {
        if (paths == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(paths);
    }

    /**
     * Reduces the identified {@link OptionsTreePath} options down
     * to a single {@link AssociatedOption} or nothing if no paths have been identified.
     * @return Optionally the last identified option
     */
    public Optional<AssociatedOption> findOption() {
        // reduce keeps the right-hand element at each step, so options [a, b, c] give c; an empty
        // list gives an empty Optional.
        return paths.stream()
                .map(OptionsTreePath::getOption)
                .reduce((l,r) -> r);
    }

    public List<Collision> findCollisions() {
        // A single path cannot collide, so collisions are reported only when there are two or more
        // paths and at least two distinct values among them; otherwise an empty list is returned.
        if (paths.size() > 1) {
            List<Collision> naturalCollisions = paths.stream()
                    .map(OptionsTreePath::getOption)
                    .map(Collision::from)
                    .collect(Collectors.toList());

            if (hasCollidingValues(naturalCollisions)) {
                return naturalCollisions;
            }
        }

        return new ArrayList<>();
    }

    private static boolean hasCollidingValues(List<Collision> collisions) {
        long uniqueValueCount = collisions.stream()
                .map(Collision::getValue)
                .distinct()
                .count();
        return uniqueValueCount > 1;
    }

    public List<AssociatedOption> findOverriddenOptions() {
        return paths.stream()
                .map(OptionsTreePath::getOverriddenOptions)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public List<AssociatedOption> findAllOptions() {
        return paths.stream()
                .map(OptionsTreePath::getAllOptions)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public Iterator<OptionsTreePath> iterator() {
        return paths.iterator();
    }

}
