/*
 * Wraps a collection of mirror resources for JSON output. JsonUnwrapped lifts the collection's
 * fields to the top level, and the mixin interface listed in ECMixIn gives its element list the
 * property name storageMirrors.
 */
package com.seldevel.ecx.api.storage.resource.mirror;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class, StorageMirrorsResourceNameMixin.class})
public class StorageMirrorsResource {
    @JsonUnwrapped
    private CollectionResource<StorageMirrorResource> storageMirrors;

    public CollectionResource<StorageMirrorResource> getStorageMirrors() {
        return this.storageMirrors;
    }

    public void setStorageMirrors(CollectionResource<StorageMirrorResource> storageMirrors) {
        this.storageMirrors = storageMirrors;
    }
}
