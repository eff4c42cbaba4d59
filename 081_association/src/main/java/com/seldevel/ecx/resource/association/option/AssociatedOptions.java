/*
 * Declares a collection of options that each carry their source, readable as a map and searchable
 * by key. overwriteWith takes values from another Mappable, and toAssociable gives the source-free
 * AssociableOptions form.
 */
package com.seldevel.ecx.resource.association.option;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface AssociatedOptions extends OptionsCollection, Mappable, Iterable<AssociatedOption> {
    @Override
    Map<String, Object> toMap();

    List<AssociatedOption> findAll();

    Stream<AssociatedOption> stream();

    void overwriteWith(Mappable source);

    boolean isEmpty();

    boolean isPopulated();

    Optional<Object> findByKey(String key);

    void removeByKey(String key);

    int size();

    @Override
    Iterator<AssociatedOption> iterator();

    AssociableOptions toAssociable();

    void add(String key, Object value);

    void addAll(List<AssociatedOption> options);
}
