/*
 * Holds a working copy of the included and excluded profile ids at one metadata path, lets callers
 * strip ids out, then writes the result back with persist. The lists are copied at construction
 * and their starting sizes are recorded. Because the class offers only removals, a shrink in
 * either list is what marks it as changed. persist then deletes the association when both lists
 * end up empty, saves it when something was removed, and otherwise does nothing.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RelatedProfileAssociation {

    private final String metadataPath;
    private final List<Long> includedProfileIds;
    private final List<Long> excludedProfileIds;
    /**
     * Starting sizes, compared against the current sizes in isChanged.
     */
    private final int originalIncludedProfileIdsCount;
    private final int originalExcludedProfileIdsCount;
    private final String resourceType;
    
    /**
     * A null node yields two empty lists and a null resource type, so calling persist on such an
     * instance removes the path's association.
     */
    public RelatedProfileAssociation(String metadataPath, AssociatedProfile node) {
        this(
            metadataPath,
            extractIncludedProfileIds(node),
            extractExcludedProfileIds(node),
            node == null ? null : node.getResourceType()
        );
    }

    public RelatedProfileAssociation(ProfileAssociationDTO dto) {
        this(
            dto.getMetadataPath(),
            copy(dto.getIncludedStorageProfiles()),
            copy(dto.getExcludedStorageProfiles()),
            dto.getResourceType()
        );
    }

    public static RelatedProfileAssociation fromDto(ProfileAssociationDTO dto) {
        return new RelatedProfileAssociation(dto);
    }

    /**
     * Arrays.asList gives a fixed-size list whose removeAll would throw, so it is wrapped in an
     * ArrayList to allow the removal methods to work.
     */
    private static <T> List<T> copy(T[] original) {
        return new ArrayList<>(Arrays.asList(original));
    }

    RelatedProfileAssociation(String metadataPath, List<Long> includedProfileIds, List<Long> excludedProfileIds, String resourceType) {
        this.metadataPath = metadataPath;
        this.includedProfileIds = includedProfileIds;
        this.excludedProfileIds = excludedProfileIds;
        this.originalIncludedProfileIdsCount = includedProfileIds.size();
        this.originalExcludedProfileIdsCount = excludedProfileIds.size();
        this.resourceType = resourceType;
    }

    private static List<Long> extractIncludedProfileIds(AssociatedProfile node) {
        if (node == null) {
            return new ArrayList<>();
        }
        return copy(node.getIncludedProfileIds());
    }

    private static <T> List<T> copy(List<T> original) {
        return new ArrayList<>(original);
    }
    private static List<Long> extractExcludedProfileIds(AssociatedProfile node) {
        if (node == null) {
            return new ArrayList<>();
        }
        return copy(node.getExcludedProfileIds());
    }

    public void removeIncludedProfileIds(ProfileIdSet ids) {
        removeIncludedProfileIds(ids.toList());
    }

    public void removeIncludedProfileIds(Collection<Long> ids) {
        // removeAll drops every occurrence, so a duplicated id shrinks the list by more than one.
        this.includedProfileIds.removeAll(ids);
    }

    public void removeExcludedProfileIds(ProfileIdSet ids) {
        removeExcludedProfileIds(ids.toList());
    }

    public void removeExcludedProfileIds(Collection<Long> ids) {
        this.excludedProfileIds.removeAll(ids);
    }

    
    public void persist(ProfilesAssociationService service, String subType) {
        // Checked before isChanged, so removals that empty both lists delete the association
        // instead of saving an empty one.
        if (this.isEmpty()) {
            service.removeByMetadataPath(getMetadataPath());
        } else if (isChanged()) {
            ProfilesAssociationService.ProfileChange update = new ProfilesAssociationService.ProfileChange(includedProfileIds, excludedProfileIds, subType, resourceType);
            service.save(getMetadataPath(), update);
        }
    }

    private MetadataPath getMetadataPath() {
        return MetadataPath.of(metadataPath);
    }

    private boolean isEmpty() {
        return includedProfileIds.isEmpty() && excludedProfileIds.isEmpty();
    }

    private boolean isChanged() {
        // Example: three included ids at the start and one removed gives 3 - 2 = 1 > 0, so the
        // association is saved; with no removals both differences are 0 and persist writes
        // nothing.
        return originalIncludedProfileIdsCount - includedProfileIds.size() > 0
            || originalExcludedProfileIdsCount - excludedProfileIds.size() > 0;
    }
}
