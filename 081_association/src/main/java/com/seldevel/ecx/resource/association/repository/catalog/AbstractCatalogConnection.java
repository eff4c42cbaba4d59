/*
 * Wraps one catalog provider connection for a single DTO type and turns repository calls into
 * provider calls. The constructor looks up the catalog for the type and connects to it straight
 * away, so a live provider is held from construction until close. Write calls copy the set into a
 * typed array that the subclass makes. Query-based calls turn a Query into a filter string and
 * pass a fresh template instance from the subclass. Callers must call close, which disconnects the
 * provider from the same catalog.
 */
package com.seldevel.ecx.resource.association.repository.catalog;

import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.repository.Persistable;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Subclasses supply the two factory hooks, createArrayOfSize and create, because the generic type
 * P cannot be instantiated or turned into an array here.
 */
public abstract class AbstractCatalogConnection<P extends Persistable> implements CatalogConnection<P> {

    private final Catalog catalog;
    private final DTOCatalogProvider provider;

    protected AbstractCatalogConnection(String dtoType, CatalogFactory catalogFactory) {
        Objects.requireNonNull(dtoType);
        Objects.requireNonNull(catalogFactory);
        // Catalog lookup must come before the provider connect, since the provider is obtained
        // from the catalog found here; either one missing throws ProviderNotFoundException, so a
        // built instance always has both.
        catalog = assertCatalogFound(dtoType, catalogFactory);
        provider = assertProviderFound(catalog);
    }

    private static Catalog assertCatalogFound(String dtoType, CatalogFactory catalogFactory) {
        Catalog catalog = catalogFactory.getCatalog(dtoType, null);
        if (catalog == null) {
            throw new ProviderNotFoundException("Failed to find catalog when getting catalog from factory");
        }
        return catalog;
    }

    private static DTOCatalogProvider assertProviderFound(Catalog catalog) {
        DTOCatalogProvider provider = catalog.connect(null);
        if (provider == null) {
            throw new ProviderNotFoundException("Failed to find provider when connecting to catalog");
        }
        return provider;
    }

    @Override
    public void create(Set<P> dtos) {
        // The array is sized to the set, so toArray fills it in place rather than allocating
        // another; create and save differ only in the provider method they call.
        provider.create(dtos.toArray(createArrayOfSize(dtos.size())));
    }

    @Override
    public void save(Set<P> dtos) {
        provider.save(dtos.toArray(createArrayOfSize(dtos.size())));
    }

    protected abstract P[] createArrayOfSize(int size);

    @Override
    public void remove(Query<? super P> query) {
        // Deletes whatever the provider matches for the filter string built from the query, using
        // a new instance from create() as the type template.
        provider.delete(create(), toFilter(query), null);
    }

    String toFilter(Query<? super P> query) {
        // A null query, or one with no filter operations, yields a null filter string;
        // findAll(int) relies on this to query without a filter.
        if (query == null || query.toFilterOperations() == null) {
            return null;
        }
        // Each operation renders itself using catalog operator symbols, so EQUALS becomes "=" and
        // IN becomes "IN"; the specs are then joined into one filter string.
        List<ApiFilterUtils.FilterSpec> filters = query.toFilterOperations().stream()
                .map(operation -> operation.toFilter(new CatalogOperatorConverter()))
                .collect(Collectors.toList());
        return ApiFilterUtils.getFilterString(filters);
    }

    protected abstract P create();

    @Override
    public List<P> findAll(int resultCount) {
        return findAll(null, resultCount);
    }

    @Override
    public List<P> findAll(Query<? super P> query, int resultCount) {
        // Passes resultCount through unchanged, together with a fresh template instance and the
        // filter string from toFilter.
        return provider.query(create(), toFilter(query), null, 0, resultCount, null);
    }

    @Override
    public void close() {
        // Releases the provider obtained in the constructor; the connection cannot be used after
        // this.
        catalog.disconnect(provider);
    }
}
