package com.seldevel.ecx.api.storage.resource.mirror;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A Jackson mixin that renames the collection's getElements list to the JSON property
 * storageMirrors.
 */
public interface StorageMirrorsResourceNameMixin {
    @JsonProperty("storageMirrors") public List<StorageMirrorResource> getElements();
}
