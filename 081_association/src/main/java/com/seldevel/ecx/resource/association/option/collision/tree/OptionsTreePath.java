/*
 * Pairs a metadata path with the option found there and the options it overrides, and can return
 * them all in one list. The path and option are required, while a null overridden list is replaced
 * by an empty one.
 */
package com.seldevel.ecx.resource.association.option.collision.tree;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.path.MetadataPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Extracted from an {@link OptionsTreeNode} with an {@link AssociatedOption}.
 *
 * Holds references:
 * o The original {@link MetadataPath}
 * o The "complete" {@link AssociatedOption}
 * o The overridden {@link AssociatedOption} collection
 */
public class OptionsTreePath {

    private final MetadataPath metadataPath;
    private final AssociatedOption option;
    private final List<AssociatedOption> overriddenOptions;

    public OptionsTreePath(MetadataPath metadataPath,
                           AssociatedOption option,
                           List<AssociatedOption> overriddenOptions) {
        // A null path or option fails construction with NullPointerException.
        this.metadataPath = Objects.requireNonNull(metadataPath);
        this.option = Objects.requireNonNull(option);
        // The caller's list is kept as given, not copied, so later changes to it show through
        // getOverriddenOptions.
        this.overriddenOptions = notNull(overriddenOptions);
    }

    private static List<AssociatedOption> notNull(List<AssociatedOption> overriddenOptions) {
        if (overriddenOptions == null) {
            return new ArrayList<>();
        }

        return overriddenOptions;
    }

    public MetadataPath getMetadataPath() {
        return metadataPath;
    }

    public AssociatedOption getOption() {
        return option;
    }

    public List<AssociatedOption> getOverriddenOptions() {
        return overriddenOptions;
    }

    public List<AssociatedOption> getAllOptions() {
        // Copies the overridden options and appends the main option last, so overrides [a, b] with
        // option c yield [a, b, c].
        List<AssociatedOption> options = new ArrayList<>(overriddenOptions);
        notNull(options).add(option);
        return notNull(options);
    }

}
