/*
 * Ties StorageCatalogObjectWrapper to StorageCatalogConsistencyGroupSnapshot, and Jackson skips
 * any unknown JSON properties when it binds this class.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogConsistencyGroupSnapshotWrapper extends StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot> {

}
