/*
 * Fixes StorageCatalogObjectWrapper to StorageCatalogSnapshot, giving Jackson a concrete class
 * whose type argument survives erasure during deserialization.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogSnapshotWrapper extends StorageCatalogObjectWrapper<StorageCatalogSnapshot> {

}
