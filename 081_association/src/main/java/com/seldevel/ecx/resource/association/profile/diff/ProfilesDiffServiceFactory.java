/*
 * Supplies the parts used to track profile-association diffs. createService hands back the same
 * ProfilesDiffService, the one given at construction, on every call. createResolver builds a new
 * ProfilesDiffResolver from the stored release and storage profile repository each time.
 */
package com.seldevel.ecx.resource.association.profile.diff;

import com.seldevel.ecx.resource.association.diff.DiffResolver;
import com.seldevel.ecx.resource.association.diff.DiffService;
import com.seldevel.ecx.resource.association.diff.DiffServiceFactory;
import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.profile.diff.service.ProfilesDiffService;
import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;

public class ProfilesDiffServiceFactory implements DiffServiceFactory<ProfileAssociationDTO, ProfilesDiff> {

    private final ProfilesDiffService diffService;
    private final Release release;
    private final StorageProfileRepository repository;

    public ProfilesDiffServiceFactory(ProfilesDiffService diffService, Release release, StorageProfileRepository repository) {
        super();
        this.diffService = diffService;
        this.release = release;
        this.repository = repository;
    }

    @Override
    public DiffService<ProfilesDiff> createService() {
        return this.diffService;
    }

    @Override
    public DiffResolver<ProfileAssociationDTO, ProfilesDiff> createResolver() {
        // A null repository makes this call fail, since the resolver's constructor rejects it with
        // Objects.requireNonNull.
        return new ProfilesDiffResolver(release, repository);
    }
}
