/*
 * Mix-in that gives the collection's getElements list the JSON name "restorePoints".
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface RestorePointsResourceNameMixin {
    @JsonProperty("restorePoints")
    List<RestorePointResource> getElements();
}
