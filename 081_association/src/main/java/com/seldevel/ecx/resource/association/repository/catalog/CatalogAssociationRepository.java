/*
 * Repository that opens a short-lived catalog connection for each operation and closes it before
 * returning. Connections come from the injected connection factory, keyed by the catalog type and
 * catalog factory given at construction. Every read is capped at QUERY_DATA_SIZE results, and the
 * single-item and first-match methods are built on the set and list methods.
 */
package com.seldevel.ecx.resource.association.repository.catalog;

import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.repository.Persistable;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.utility.CollectionsUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class CatalogAssociationRepository<P extends Persistable> implements AssociationRepository<P> {

    /**
     * Result count passed to every findAll on the connection, so no read here returns more than
     * 65536 rows.
     */
    static final int QUERY_DATA_SIZE = 65536;
    private final String catalogType;
    private final CatalogFactory factory;
    private final CatalogConnectionFactory<P> connectionFactory;

    public CatalogAssociationRepository(String catalogType, CatalogFactory factory, CatalogConnectionFactory<P> connectionFactory) {
        this.catalogType = Objects.requireNonNull(catalogType);
        this.factory = Objects.requireNonNull(factory);
        this.connectionFactory = Objects.requireNonNull(connectionFactory);
    }

    @Override
    public List<P> findAll() {
        // try-with-resources closes the connection even when the query throws;
        // CatalogConnection.close declares no checked exception, so nothing needs catching here.
        try (CatalogConnection<P> connection = createConnection()) {
            return connection.findAll(QUERY_DATA_SIZE);
        }
    }

    private CatalogConnection<P> createConnection() {
        return connectionFactory.createConnection(factory, catalogType);
    }

    @Override
    public List<P> findAll(Query<? super P> query) {
        try (CatalogConnection<P> connection = createConnection()) {
            return connection.findAll(query, QUERY_DATA_SIZE);
        }
    }

    @Override
    public Optional<P> findFirst(Query<P> query) {
        // Fetches every match up to the cap and then keeps the first in the order the provider
        // returned; an empty result gives Optional.empty().
        return findAll(query).stream().findFirst();
    }

    @Override
    public void save(P dto) {
        // A single item is wrapped in a one-element set, so it goes through the same connection
        // path as a batch save.
        save(CollectionsUtil.set(dto));
    }

    @Override
    public void save(Set<P> dtos) {
        try (CatalogConnection<P> connection = createConnection()) {
            connection.save(dtos);
        }
    }

    @Override
    public void remove(Query<? super P> query) {
        try (CatalogConnection<P> connection = createConnection()) {
            connection.remove(query);
        }
    }

}
