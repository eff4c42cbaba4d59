/*
 * Immutable wrapper around a slash-delimited metadata path string such as "/type:pk/type:pk". A
 * path is absolute when it starts with a slash; "/" is the root and "" is the empty path.
 * Comparisons are plain string tests, while getSegments parses the text into a RootSegment
 * followed by TypePkSegments. The wrapped string is final, so append, getParent and the without
 * methods return a path rather than changing this one. hierarchy produces every prefix for
 * Hierarchy to walk.
 */
package com.seldevel.ecx.resource.association.path;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MetadataPath {

    private static final String PATH_DELIMITER = "/";
    private static final String ROOT_PATH = "/";
    private static final String EMPTY_PATH = "";

    public static MetadataPath of(String metadataPath) {
        return new MetadataPath(metadataPath);
    }

    public static MetadataPath root() {
        return new MetadataPath(ROOT_PATH);
    }

    public static MetadataPath empty() {
        return new MetadataPath(EMPTY_PATH);
    }

    private final String metadataPath;

    private MetadataPath(String metadataPath) {
        // Null is rejected here, so every instance holds a non-null string.
        this.metadataPath = Objects.requireNonNull(metadataPath);
    }

    public MetadataPath append(String path) {
        Objects.requireNonNull(path);
        // Special case so that appending to "/" gives "/x" rather than "//x". Example:
        // "/a:1".append("/b:2") strips the argument's slash and gives "/a:1/b:2". Appending "b:2"
        // to the empty path gives "/b:2", so the result is absolute.
        if (isRoot()) {
            return of(PATH_DELIMITER + stripLeadingSlash(path));
        }
        return of(metadataPath + PATH_DELIMITER + stripLeadingSlash(path));
    }

    private static String stripLeadingSlash(String value) {
        // Only one leading slash is removed.
        if (value.startsWith(PATH_DELIMITER)) {
            return value.substring(1);
        }
        return value;
    }

    public MetadataPath append(Segment segment) {
        return append(segment.toString());
    }

    public MetadataPath append(MetadataPath other) {
        return append(other.metadataPath);
    }

    public MetadataPath getParent() {
        if (isRoot()) {
            return this;
        }
        if (isEmpty()) {
            return MetadataPath.empty();
        }

        // A relative single segment such as "a:1" has no parent and maps to the empty path.
        if (!this.metadataPath.contains(PATH_DELIMITER)) {
            return MetadataPath.empty();
        }

        // "/a:1/b:2" gives "/a:1". "/a:1" gives "" here, which the next check turns into the root.
        String parent = this.metadataPath.substring(0, this.metadataPath.lastIndexOf(PATH_DELIMITER));
        if (parent.isEmpty()) {
            return MetadataPath.root();
        }

        return MetadataPath.of(parent);
    }

    public List<Segment> getSegments() {
        // The empty path has no segments, and "/" has only a RootSegment. An absolute path gets a
        // leading RootSegment and a relative one does not. Any malformed segment makes parsing
        // throw InvalidSegmentException.
        if (isEmpty()) {
            return new ArrayList<>();
        }

        if (isRoot()) {
            return listOf(new RootSegment());
        }

        List<Segment> nonRootSegments = getNonRootSegments();
        if (isAbsolute()) {
            List<Segment> segments = listOf(new RootSegment());
            segments.addAll(nonRootSegments);
            return segments;
        } else {
            return nonRootSegments;
        }
    }

    private static <T> List<T> listOf(T element) {
        List<T> list = new ArrayList<>();
        list.add(element);
        return list;
    }

    private List<Segment> getNonRootSegments() {
        // Splitting drops empty parts, so repeated or trailing slashes add no segments:
        // "/a:1//b:2/" gives a:1 and b:2.
        return Stream.of(metadataPath.split(PATH_DELIMITER))
                .filter(segment -> !segment.isEmpty())
                .map(TypePkSegment::fromString)
                .collect(Collectors.toList());
    }

    /**
     * Also true for "/", since only the empty string counts as having no segments.
     */
    public boolean hasSegments() {
        return !isEmpty();
    }

    public Segment firstSegment() {
        // Throws IndexOutOfBoundsException on the empty path. For an absolute path the first
        // segment is the root.
        return getSegments().get(0);
    }

    public boolean startsWith(MetadataPath other) {
        // A raw string prefix test that does not respect segments: "/a:10" starts with "/a:1".
        return metadataPath.startsWith(other.metadataPath);
    }

    public boolean matches(MetadataPath other) {
        return metadataPath.equals(other.metadataPath);
    }

    public boolean isDifferentThan(MetadataPath other) {
        return !matches(other);
    }

    /**
     * Excludes the path itself, and otherwise uses the raw prefix test of startsWith, with the
     * prefix ending at a segment boundary.
     */
    public boolean isChildOf(MetadataPath other) {
        // "/a:1/b:2" is a child of "/a:1" and also of "/", which ends with the delimiter, but
        // "/a:10" is not a child of "/a:1". Every non-empty path is a child of the empty path.
        return !this.equals(other) && startsWith(other)
                && (other.isEmpty() || other.metadataPath.endsWith(PATH_DELIMITER)
                        || metadataPath.startsWith(other.metadataPath + PATH_DELIMITER));
    }

    public MetadataPath withoutRootSegment() {
        if (isAbsolute()) {
            // Removes only the first character, so "/" becomes the empty path.
            return new MetadataPath(this.metadataPath.substring(ROOT_PATH.length()));
        }
        return this;
    }

    public MetadataPath withoutFirstSegment() {
        if (this.isEmpty()) {
            return empty();
        }

        List<Segment> segments = getSegments();

        // Rebuilds the remaining segments by appending them. "/a:1/b:2" has segments root, a:1 and
        // b:2, so only the root is dropped and the result is the relative "a:1/b:2". "a:1/b:2"
        // gives "b:2", and "/" gives the empty path.
        return segments.subList(1, segments.size())
                .stream()
                .map(Segment::toMetadataPath)
                .reduce((a, b) -> a.append(b))
                .orElse(empty());
    }

    public Hierarchy hierarchy() {
        if (metadataPath == null) {
            return Hierarchy.empty();
        }
        String segmentedMetadataPath = this.metadataPath;
        Deque<String> segments = new ArrayDeque<>();
        // Pushes the current path, then cuts it at the last slash, and repeats until nothing
        // non-blank remains. "/a:1/b:2" pushes "/a:1/b:2" and then "/a:1"; the root is never
        // added, because cutting "/a:1" leaves "".
        while (segmentedMetadataPath.trim().length() > 0) {
            segments.push(segmentedMetadataPath);
            // A relative remainder with no slash is the last prefix.
            if (segmentedMetadataPath.lastIndexOf("/") <= -1) {
                return new Hierarchy(segments);
            }
            segmentedMetadataPath = segmentedMetadataPath
                    .substring(0, segmentedMetadataPath.lastIndexOf("/"));
        }
        return new Hierarchy(segments);
    }

    public boolean isRoot() {
        return this.metadataPath.equals(ROOT_PATH);
    }

    public boolean isEmpty() {
        return this.metadataPath.isEmpty();
    }

    public boolean isAbsolute() {
        return this.metadataPath.startsWith(PATH_DELIMITER);
    }

    public boolean isRelative() {
        return !isAbsolute();
    }

    @Override
    public int hashCode() {
        return Objects.hash(metadataPath);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MetadataPath)) {
            return false;
        }
        MetadataPath other = (MetadataPath) obj;
        // Equality is exact string equality, as in matches, so "/a:1" and "a:1" differ.
        return Objects.equals(metadataPath, other.metadataPath);
    }

    @Override
    public String toString() {
        return metadataPath;
    }
}
