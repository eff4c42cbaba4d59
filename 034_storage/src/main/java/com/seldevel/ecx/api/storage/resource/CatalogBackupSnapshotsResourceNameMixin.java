package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * By default every entry in the response body is prefixed by {@code element}
 */
public interface CatalogBackupSnapshotsResourceNameMixin {

    /**
     * Renames the collection's element list to "snapshots".
     */
    @JsonProperty("snapshots")
    List<StorageSnapshotResource> getElements();
}
