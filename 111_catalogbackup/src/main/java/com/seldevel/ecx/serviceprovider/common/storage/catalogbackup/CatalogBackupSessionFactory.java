/*
 * Spring component that makes a new, independent CatalogBackupSession on each call; the caller
 * owns it and releases its storage connections by closing it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;

import org.springframework.stereotype.Component;

/**
 * Opens catalog backup sessions over a storage session.
 */
@Component
public class CatalogBackupSessionFactory {

    public CatalogBackupSession createSession(StorageSession session, CatalogBackupAuthorizer authorizer) {
        return new CatalogBackupSession(session, authorizer);
    }
}
