package com.seldevel.ecx.managedb.client.cloud;

/**
 * Defines operations related to the manageDB Cloud
 * Catalog.
 */
public interface ManageDbCloudCatalogOperations {

    /**
     * Returns restore operations on the Catalog.
     */
    ManageDbCloudCatalogRestoreOperations restore();
}
