/*
 * Jackson mix-in that gives the getElements property the JSON name "storages".
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointResource;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface OldRestorePointSourcesResourceNameMixin {

    @Deprecated
    @JsonProperty("storages")
    List<RestorePointResource> getElements();

}
