/*
 * One "type:pk" step of a metadata path, parsed by fromString and compared on both parts. toString
 * rebuilds the colon form.
 */
package com.seldevel.ecx.resource.association.path;

import java.util.Objects;

public class TypePkSegment implements Segment {

    private static final String DELIMITER = ":";

    public static TypePkSegment fromString(String segment) {
        String[] splitSegment = segment.split(DELIMITER);
        // Requires exactly one colon with text on both sides. "a:1" passes, while ":1", "a:1:2"
        // and "a:" throw; "a:" splits into a single element because split drops trailing empty
        // strings.
        if (splitSegment.length != 2 || splitSegment[0].isEmpty() || splitSegment[1].isEmpty()) {
            throw new InvalidSegmentException();
        }
        return new TypePkSegment(splitSegment[0], splitSegment[1]);
    }

    private final String type;
    private final String pk;

    /**
     * Only nulls are rejected here; the colon and emptiness checks exist only in fromString.
     */
    public TypePkSegment(String type, String pk) {
        this.type = Objects.requireNonNull(type);
        this.pk = Objects.requireNonNull(pk);
    }

    @Override
    public MetadataPath toMetadataPath() {
        return MetadataPath.of(toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, pk);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypePkSegment)) {
            return false;
        }
        TypePkSegment other = (TypePkSegment) obj;
        return Objects.equals(type, other.type) && Objects.equals(pk, other.pk);
    }

    @Override
    public String toString() {
        return type + DELIMITER + pk;
    }
}
