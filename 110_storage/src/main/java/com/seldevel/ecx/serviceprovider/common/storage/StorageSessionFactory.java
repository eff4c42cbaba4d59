package com.seldevel.ecx.serviceprovider.common.storage;

import com.syncsort.dp.xsb.commons.UserContext;

public interface StorageSessionFactory {

    /**
     * @param userContext the user context, may be {@code null}
     * @return the StorageSession
     */
    StorageSession getStorageSession(final UserContext userContext);

    /**
     * Passes a null user context, which the abstract overload's contract allows.
     */
    default StorageSession getStorageSession() {
        return getStorageSession(null);
    }
    
    /**
     * Each catalogName selects its own StorageSessionCatalog.
     */
    StorageSessionCatalog getStorageSessionCatalog(String catalogName);

}
