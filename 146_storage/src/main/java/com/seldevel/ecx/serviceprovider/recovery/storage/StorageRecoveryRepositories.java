package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryRepositories;

/**
 * Provides access to the repositories needed for storage recovery.
 */
public interface StorageRecoveryRepositories extends RecoveryRepositories, StorageOptionsRepository,
    RecoveryPointRepository, VolumeRepository {
}
