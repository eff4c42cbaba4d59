/*
 * JSON wrapper for a collection of restore point resources. It extends BaseResourceSupport so
 * links can be attached. The collection is unwrapped into the top-level object, and the listed
 * mix-in classes include one that names the element list "restorePoints".
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, RestorePointsResourceNameMixin.class })
public class RestorePointsResource extends BaseResourceSupport {

    // JsonUnwrapped merges the collection's properties into this object rather than nesting them
    // under a restorePoints key.
    @JsonUnwrapped
    private CollectionResource<RestorePointResource> restorePoints;

    public RestorePointsResource(CollectionResource<RestorePointResource> restorePoints) {
        this.restorePoints = restorePoints;
    }

    public CollectionResource<RestorePointResource> getRestorePoints() {
        return restorePoints;
    }
}
