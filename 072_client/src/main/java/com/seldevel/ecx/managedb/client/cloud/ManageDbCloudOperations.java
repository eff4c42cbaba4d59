package com.seldevel.ecx.managedb.client.cloud;

/**
 * Entry point: catalog() leads on to the Catalog's restore operations.
 */
public interface ManageDbCloudOperations {
    /***
     * Returns operations on the manageDB Cloud Catalog.
     */
    ManageDbCloudCatalogOperations catalog();
}
