/*
 * Concrete StorageCatalogObjectsWrapper for StorageRecoveryPoint, so Jackson can resolve the
 * "children" element type without a TypeReference.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogRecoveryPointsWrapper extends StorageCatalogObjectsWrapper<StorageRecoveryPoint> {

}
