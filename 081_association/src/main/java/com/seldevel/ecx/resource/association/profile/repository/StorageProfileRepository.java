/*
 * Lookup and upkeep of storage profiles keyed by their numeric id, including name-to-id lookups
 * and a check for log-backup sub-policies.
 */
package com.seldevel.ecx.resource.association.profile.repository;

import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;

public interface StorageProfileRepository {

    StorageProfile getStorageProfile(Long policyId);

    void reloadStorageProfileCache();

    void addOrUpdateStorageProfile(Long policyId, StorageProfileDTO policyDTO);

    void addOrUpdateStorageProfile(Long policyId, StorageProfile policyDTO);

    void removeStorageProfile(Long policyId);

    String getStorageProfileName(Long policyId);

    Long getStorageProfileId(String policyName);

    boolean isLogBackupSLA(Long policyId);

}
