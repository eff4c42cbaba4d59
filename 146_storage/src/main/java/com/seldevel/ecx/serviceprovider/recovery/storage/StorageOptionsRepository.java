package com.seldevel.ecx.serviceprovider.recovery.storage;

/**
 * Provides access to storage recovery options.
 */
public interface StorageOptionsRepository {
  /**
   * StorageRecoveryRepositories extends this interface, so steps read options through repos.
   */
  StorageOptions getStorageOptions();
}
