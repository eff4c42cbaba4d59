/*
 * Per-type catalog session with create, save, remove by query and capped finds, closable by
 * try-with-resources.
 */
package com.seldevel.ecx.resource.association.repository.catalog;

import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.repository.Persistable;

import java.util.List;
import java.util.Set;

public interface CatalogConnection<P extends Persistable> extends AutoCloseable {
    void create(Set<P> dtos);

    void save(Set<P> dtos);

    void remove(Query<? super P> query);

    List<P> findAll(int resultCount);

    List<P> findAll(Query<? super P> query, int resultCount);

    /**
     * Redeclared without "throws Exception" so that callers using try-with-resources don't have to
     * handle a checked exception from close.
     */
    @Override
    void close();
}
