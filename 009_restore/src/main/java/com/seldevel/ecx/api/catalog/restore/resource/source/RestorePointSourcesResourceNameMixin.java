package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointResource;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mix in for the restore point sources list resource. Defines the name of the list attribute.
 */
public interface RestorePointSourcesResourceNameMixin {
    /**
     * In JSON, the collection's elements are written under the name "sources".
     */
    @JsonProperty("sources")
    List<RestorePointResource> getElements();
}
