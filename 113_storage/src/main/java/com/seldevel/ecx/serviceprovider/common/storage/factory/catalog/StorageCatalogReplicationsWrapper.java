/*
 * Concrete StorageCatalogObjectsWrapper for StorageCatalogReplication, so Jackson can resolve the
 * "children" element type without a TypeReference.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogReplicationsWrapper extends StorageCatalogObjectsWrapper<StorageCatalogReplication> {

}
