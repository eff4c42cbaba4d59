package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;

/**
 * Checks that the current subject may read a storage before its catalog backups are listed.
 */
public interface CatalogBackupAuthorizer {

    void assertHasPermissionToReadStorage(Storage storage);
}
