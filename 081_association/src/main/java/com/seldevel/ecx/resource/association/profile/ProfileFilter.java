/*
 * Keeps the profile IDs whose storage profile exists and passes a permission check chosen by the
 * flags, checking each ID in input order. IDs with no stored profile are dropped without a log
 * entry, and duplicates in the input stay duplicated in the result.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;
import com.seldevel.ecx.api.spec.domain.StorageProfileRBAC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters a collection of profile IDs down to the storage profile
 * IDs matching the requested <tt>storageprofile.view</tt> or
 * <tt>storageprofile.edit</tt> permissions.
 */
public class ProfileFilter {

    private static final Logger logger = LoggerFactory.getLogger(ProfileFilter.class);

    private final StorageProfileRepository storageProfileRepository;

    private final StorageProfileRBAC storageProfileRBAC;

    public ProfileFilter(StorageProfileRepository storageProfileRepository, StorageProfileRBAC storageProfileRBAC) {
        this.storageProfileRepository = storageProfileRepository;
        this.storageProfileRBAC = storageProfileRBAC;
    }

    public List<Long> filter(Collection<Long> associatedProfiles, boolean viewable, boolean editable) {
        List<Long> filteredProfiles = new ArrayList<>();
        for(Long storageProfileId : associatedProfiles) {
            boolean isFiltered = false;
            StorageProfile storageProfile = storageProfileRepository.getStorageProfile(storageProfileId);

            if (storageProfile != null) {

                // editable wins: when it is set, viewable is ignored and a profile without edit
                // permission is dropped with a warning.
                if (editable) {
                    if (isProfileEditable(storageProfile)) {
                        isFiltered = true;
                    } else {
                        isFiltered = false;
                        logger.warn("Edit permission needed for profile id " + storageProfileId + " for association");
                    }
                } else if (viewable) {
                    isFiltered = isProfileViewable(storageProfile);
                } else if (!editable) {
                    isFiltered = !isProfileEditable(storageProfile);
                }

                if (isFiltered) {
                    filteredProfiles.add(storageProfileId);
                }
            }
        }
        return filteredProfiles;
    }

    private boolean isProfileViewable(StorageProfile storageProfile) {
        return storageProfileRBAC.hasPermission(storageProfile, "storageprofile.view");
    }

    private boolean isProfileEditable(StorageProfile storageProfile) {
        return storageProfileRBAC.hasPermission(storageProfile, "storageprofile.edit");
    }

}
