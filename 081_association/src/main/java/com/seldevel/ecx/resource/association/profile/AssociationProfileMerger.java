package com.seldevel.ecx.resource.association.profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utility class to help building expected included and
 * excluded profile IDs. Its methods are not thread safe.
 */
public class AssociationProfileMerger {

    /**
     * TreeSet keeps the ids unique and in ascending order.
     */
    private final Set<Long> includedProfiles = new TreeSet<>();

    private final Set<Long> excludedProfiles = new TreeSet<>();


    /**
     * Merges the given {@link AssociatedProfile} instance into this.
     *
     * @param node The association profile to merge.
     */
    public void merge(AssociatedProfile node) {
        merge(node.getIncludedProfileIds(), node.getExcludedProfileIds());
    }

    private void merge(Collection<Long> includedProfiles, Collection<Long> excludedProfiles) {
        // Works on copies so removeAll below never alters the node's own lists.
        List<Long> includedProfileIdsCollector = new ArrayList<>(includedProfiles);
        List<Long> excludedProfileIdsCollector = new ArrayList<>(excludedProfiles);

        // Exclusions are recorded first, so an id both included and excluded by one node ends up
        // excluded only. Ids excluded by any earlier merge are also dropped from this node's
        // inclusions.
        this.excludedProfiles.addAll(excludedProfileIdsCollector);
        includedProfileIdsCollector.removeAll(this.excludedProfiles); // remove the ones excluded
        // Earlier inclusions are not revisited, so an id included by one merge and excluded by a
        // later one sits in both sets.
        this.includedProfiles.addAll(includedProfileIdsCollector);
    }

    public Set<Long> getIncludedProfiles() {
        return includedProfiles;
    }

    public Set<Long> getExcludedProfiles() {
        return excludedProfiles;
    }

    /**
     * Merges another {@link AssociationProfileMerger} instance into this
     *
     * @param associatedIncludedPolicies The merger to merge into this.
     */
    public void addAll(AssociationProfileMerger associatedIncludedPolicies) {
        // Plain union of both sets, with no exclusion filtering.
        includedProfiles.addAll(associatedIncludedPolicies.includedProfiles);
        excludedProfiles.addAll(associatedIncludedPolicies.excludedProfiles);
    }

}
