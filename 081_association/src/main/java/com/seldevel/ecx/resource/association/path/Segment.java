/*
 * Common type for one step of a metadata path, convertible back into a path.
 */
package com.seldevel.ecx.resource.association.path;

public interface Segment {

    public MetadataPath toMetadataPath();

    public int hashCode();

    public boolean equals(Object obj);

    public String toString();
}
