/*
 * Declares a collection of associable options that can be read as a key-to-value map, iterated or
 * streamed, queried and removed by key, and merged with another Mappable source.
 */
package com.seldevel.ecx.resource.association.option;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface AssociableOptions extends OptionsCollection, Mappable, Iterable<AssociableOption> {
    @Override
    Map<String, Object> toMap();

    List<AssociableOption> findAll();

    Stream<AssociableOption> stream();

    void merge(Mappable source);

    boolean isEmpty();

    boolean isPopulated();

    Optional<Object> findByKey(String key);

    void removeByKey(String key);

    int size();

    @Override
    Iterator<AssociableOption> iterator();

    void add(String key, Object value);
}
