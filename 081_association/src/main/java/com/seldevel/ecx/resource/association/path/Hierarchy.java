/*
 * Holds the prefixes of a metadata path and yields them from the deque's tail to its head, either
 * as a stream of MetadataPath or through a callback. MetadataPath.hierarchy pushes the full path
 * first, so for its deques this order runs from the full path down to the shortest prefix. The
 * given deque is used directly rather than copied.
 */
package com.seldevel.ecx.resource.association.path;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class Hierarchy {

    public static Hierarchy empty() {
        return new Hierarchy(new ArrayDeque<>());
    }

    private final Deque<String> segments;

    public Hierarchy(Deque<String> segments) {
        this.segments = segments;
    }

    public Stream<MetadataPath> stream() {
        // A lambda Iterable gives a sequential stream in descending order, and each call to stream
        // creates a fresh iterator.
        Iterable<String> it = () -> segments.descendingIterator();
        return StreamSupport.stream(it.spliterator(), false)
                .map(MetadataPath::of);
    }

    public void traverse(Consumer<String> consumer) {
        Iterator<String> it = segments.descendingIterator();
        while (it.hasNext()) {
            consumer.accept(it.next());
        }
    }
}
