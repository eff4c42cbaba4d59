/*
 * Turns ProfileAssociationDTO snapshots into ProfilesDiff records for creation, modification and
 * removal. Each diff starts in createDiff, which stamps the metadata path and an AuditInformation
 * holding the release version, the build and the current stack trace. The ids are then sorted into
 * added or removed lists and converted to ChangedProfile entries by a ProfilesDiffDtoMapper built
 * on the storage profile repository. Null id lists count as empty throughout.
 */
package com.seldevel.ecx.resource.association.profile.diff;

import com.seldevel.ecx.resource.association.diff.AuditInformation;
import com.seldevel.ecx.resource.association.diff.DiffResolver;
import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.diff.StackTracer;
import com.seldevel.ecx.resource.association.profile.diff.service.ProfilesDiffDtoMapper;
import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProfilesDiffResolver implements DiffResolver<ProfileAssociationDTO, ProfilesDiff> {

    private final Release release;
    private final ProfilesDiffDtoMapper mapper;

    public ProfilesDiffResolver(Release release, StorageProfileRepository repository) {
        super();
        Objects.requireNonNull(repository);
        this.release = release;
        this.mapper = new ProfilesDiffDtoMapper(repository);
    }

    /**
     * On creation every included and excluded id counts as added.
     */
    @Override
    public ProfilesDiff resolveCreation(ProfileAssociationDTO element) {
        ProfilesDiff diff = createDiff(element);
        diff.setIncludedAdded(mapper.from(idsOrEmpty(element.getIncludedProfileIds())));
        diff.setExcludedAdded(mapper.from(idsOrEmpty(element.getExcludedProfileIds())));
        return diff;
    }

    private ProfilesDiff createDiff(ProfileAssociationDTO element) {
        ProfilesDiff diff = new ProfilesDiff(element.getMetadataPath());
        AuditInformation audit =new AuditInformation(
                release.getVersion(),
                release.getBuild(),
                StackTracer.getStackTrace()
        );

        diff.setAudit(audit);
        return diff;
    }

    @Override
    public ProfilesDiff resolveModification(ProfileAssociationDTO from, ProfileAssociationDTO to) {
        // The metadata path comes from the new state.
        ProfilesDiff diff = createDiff(to);
        diff.setIncludedAdded(findAdded(from.getIncludedProfileIds(), to.getIncludedProfileIds()));
        diff.setIncludedRemoved(findRemoved(from.getIncludedProfileIds(), to.getIncludedProfileIds()));
        diff.setExcludedAdded(findAdded(from.getExcludedProfileIds(), to.getExcludedProfileIds()));
        diff.setExcludedRemoved(findRemoved(from.getExcludedProfileIds(), to.getExcludedProfileIds()));
        return diff;
    }

    /**
     * Finds the ids in to but not in from. Example: from [1, 2, 3] and to [2, 4] gives added [4],
     * and findRemoved on the same lists gives [1, 3].
     */
    private List<ProfilesDiff.ChangedProfile> findAdded(List<Long> from, List<Long> to) {
        // Works on a copy because idsOrEmpty can return the DTO's own list, which removeAll would
        // otherwise change.
        List<Long> toCopy = new ArrayList<>(idsOrEmpty(to));
        // removeAll drops every occurrence, so an id present once in from also removes all of its
        // duplicates from to.
        toCopy.removeAll(idsOrEmpty(from));
        return mapper.from(toCopy);
    }

    private List<ProfilesDiff.ChangedProfile> findRemoved(List<Long> from, List<Long> to) {
        List<Long> fromCopy = new ArrayList<>(idsOrEmpty(from));
        fromCopy.removeAll(idsOrEmpty(to));
        return mapper.from(fromCopy);
    }

    private static List<Long> idsOrEmpty(List<Long> ids) {
        return ids == null ? new ArrayList<>() : ids;
    }

    /**
     * On removal every id counts as removed.
     */
    @Override
    public ProfilesDiff resolveRemoval(ProfileAssociationDTO profile) {
        ProfilesDiff diff = createDiff(profile);
        diff.setIncludedRemoved(mapper.from(idsOrEmpty(profile.getIncludedProfileIds())));
        diff.setExcludedRemoved(mapper.from(idsOrEmpty(profile.getExcludedProfileIds())));
        return diff;
    }
}
