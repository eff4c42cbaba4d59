/*
 * Jackson mix-in that gives the getElements property the JSON name "snapshots".
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface OldRestorePointsResourceNameMixin {

    @Deprecated
    @JsonProperty("snapshots")
    List<OldRestorePointResource> getElements();

}
