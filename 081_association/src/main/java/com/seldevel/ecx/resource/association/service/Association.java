/*
 * Association view whose metadata path comes from its resource, with null-safe defaults so
 * hierarchy checks always have a MetadataPath to work with.
 */
package com.seldevel.ecx.resource.association.service;

import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.fasterxml.jackson.annotation.JsonIgnore;

public interface Association {

    AssociationResource getResource();

    @JsonIgnore
    default MetadataPath getMetadataPath() {
        AssociationResource resource = getResource();
        // A missing resource or a missing path both give MetadataPath.empty(), so isChildOf is
        // never called on null.
        if (resource == null) {
            return MetadataPath.empty();
        }
        String metadataPath = resource.getMetadataPath();
        if (metadataPath == null) {
            return MetadataPath.empty();
        }
        return MetadataPath.of(metadataPath);
    }

    @JsonIgnore
    default boolean isChildOf(MetadataPath other) {
        return getMetadataPath()
                .isChildOf(other);
    }
}
