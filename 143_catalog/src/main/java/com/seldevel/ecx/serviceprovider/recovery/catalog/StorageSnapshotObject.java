package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;

/**
 * A catalog backup snapshot (the recovery point of a catalog restore) as the storage API returns it:
 * the storage's catalog record of the snapshot, with its storage, volume and native object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageSnapshotObject extends StorageCatalogSnapshot {
}
