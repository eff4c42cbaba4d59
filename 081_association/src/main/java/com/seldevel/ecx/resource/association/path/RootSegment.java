/*
 * Represents the leading slash of an absolute path. All instances are equal and share one hash,
 * and converting one back gives the root path "/".
 */
package com.seldevel.ecx.resource.association.path;

import java.util.Objects;

public class RootSegment implements Segment {

    private static final String ROOT = "/";

    @Override
    public MetadataPath toMetadataPath() {
        return MetadataPath.root();
    }

    @Override
    public int hashCode() {
        return Objects.hash(ROOT);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RootSegment)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return ROOT;
    }
}
