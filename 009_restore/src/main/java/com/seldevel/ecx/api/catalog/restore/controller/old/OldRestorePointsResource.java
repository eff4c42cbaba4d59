/*
 * JSON resource for a collection of old-style restore points; the collection is held in one field
 * whose properties are inlined into this object.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, OldRestorePointsResourceNameMixin.class})
public class OldRestorePointsResource extends BaseResourceSupport {

    // JsonUnwrapped writes the collection's own properties at this object's top level instead of
    // nesting them under "restorePoints".
    @JsonUnwrapped
    private CollectionResource<OldRestorePointResource> restorePoints;

    // Leaves restorePoints null until the setter runs.
    public OldRestorePointsResource() {
    }

    public OldRestorePointsResource(CollectionResource<OldRestorePointResource> restorePoints) {
        this.restorePoints = restorePoints;
    }

    public CollectionResource<OldRestorePointResource> getRestorePoints() {
        return restorePoints;
    }

    public void setRestorePoints(CollectionResource<OldRestorePointResource> restorePoints) {
        this.restorePoints = restorePoints;
    }

}
