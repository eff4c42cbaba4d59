/*
 * Base association service that records a diff for each save or removal against the state stored
 * in the repository. Removals look up the first stored match, resolve a removal diff, log it and
 * persist it when it holds a change, then delete every match. Saves read the existing record
 * before the subclass's save operation writes, so the diff compares old and new. Batch saves
 * resolve all diffs first and log them only after the whole batch has been saved. Subclasses
 * convert persistables into their association type.
 */
package com.seldevel.ecx.resource.association.service;

import com.seldevel.ecx.resource.association.diff.Diff;
import com.seldevel.ecx.resource.association.diff.DiffResolver;
import com.seldevel.ecx.resource.association.diff.DiffService;
import com.seldevel.ecx.resource.association.diff.DiffServiceFactory;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.query.common.Queries;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.repository.Persistable;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAssociationService<P extends Persistable, D extends Diff, A extends Association>
        implements AssociationService<A> {

    /**
     * Logger is created from getClass(), so messages carry the concrete subclass name.
     */
    private final Logger logger;
    private final AssociationRepository<P> repository;
    private final DiffServiceFactory<P, D> diffServiceFactory;

    public AbstractAssociationService(AssociationRepository<P> repository, DiffServiceFactory<P, D> diffServiceFactory) {
        this.repository = repository;
        this.diffServiceFactory = diffServiceFactory;
        this.logger = LoggerFactory.getLogger(getClass());
    }


    @Override
    public void removeByProviderNodeId(String providerNodeId) {
        // The lookup must run before the delete, because afterwards there is nothing left to diff;
        // only the first match gets a removal diff, while remove deletes all matches.
        repository().findFirst(Queries.hasProviderNodeId(providerNodeId))
                .ifPresent(this::diffRemoval);
        repository.remove(Queries.hasProviderNodeId(providerNodeId));
    }

    private void diffRemoval(P persistable) {
        DiffResolver<P, D> resolver = diffServiceFactory.createResolver();
        D diff = resolver.resolveRemoval(persistable);
        logDiff(persistable, diff);
    }

    private void logDiff(P persistable, D diff) {
        // Only diffs that hold a change are written through a newly created DiffService; unchanged
        // ones are just logged.
        if (diff.hasChange()) {
            logger.info("AssociationResource for " + persistable.getName()
                    + " (" + persistable.getMetadataPath()
                    + ") has changed: "
                    + diff.toJson());
            DiffService<D> diffService = diffServiceFactory.createService();
            diffService.create(diff);
        } else {
            logger.info("No changes made to " + persistable.getName()
                    + " (" + persistable.getMetadataPath() + ")");
        }
    }

    @Override
    public void removeByPk(String pk) {
        repository().findFirst(Queries.hasPrimaryKey(pk))
                .ifPresent(this::diffRemoval);
        repository.remove(Queries.hasPrimaryKey(pk));
    }

    @Override
    public void removeByMetadataPath(MetadataPath metadataPath) {
        repository().findFirst(Queries.hasMetadataPath(metadataPath))
                .ifPresent(this::diffRemoval);
        repository.remove(Queries.hasMetadataPath(metadataPath));
    }

    @Override
    public void removeAllByMetadataPaths(Collection<MetadataPath> metadataPaths) {
        // removeByMetadataPath records the removal diff for each path
        if (metadataPaths != null) {
            metadataPaths.forEach(this::removeByMetadataPath);
        }
    }

    protected final void save(P persistable, SaveOperation<P> saveOperation) {
        try {
            // Lookup happens before saveOperation so that "existing" still holds the old stored
            // state; if it ran after, every save would be diffed against itself.
            MetadataPath metadataPath = MetadataPath.of(persistable.getMetadataPath());
            Optional<P> existing = repository().findFirst(Queries.hasMetadataPath(metadataPath));
            DiffResolver<P, D> resolver = diffServiceFactory.createResolver();
            saveOperation.save(persistable);
            // A stored match gives a modification diff from old to new, and no match gives a
            // creation diff.
            D diff = existing.map(from -> resolver.resolveModification(from, persistable))
                    .orElseGet(() -> resolver.resolveCreation(persistable));
            logDiff(persistable, diff);
        } catch (Exception e) {
            logger.error("Failed to save association", e);
            // Exceptions are logged and then rethrown unchanged; the diff is never logged when the
            // save fails.
            throw e;
        }
    }

    protected final <C extends Collection<? extends P>> void saveAll(C persistables, SaveOperation<C> saveOperation) {
        try {
            DiffResolver<P, D> resolver = diffServiceFactory.createResolver();
            // All lookups and diffs are computed before the batch save, one repository query per
            // item; collecting to a list forces them now rather than lazily after the write.
            List<DiffLogAction> diffLogActions = persistables
                    .stream()
                    .map(persistable -> generateDiffLogAction(resolver, persistable))
                    .collect(Collectors.toList());
            saveOperation.save(persistables);
            // Diffs are logged only after saveOperation returns, so a failed batch logs none of
            // them.
            diffLogActions.forEach(DiffLogAction::run);
        } catch (Exception e) {
            logger.error("Failed to save association", e);
            throw e;
        }
    }

    /**
     * Write step passed in by subclasses, run between the diff lookup and the diff logging.
     */
    @FunctionalInterface
    public interface SaveOperation<T> {
        void save(T persistables);
    }

    private DiffLogAction generateDiffLogAction(DiffResolver<P, D> resolver, P persistable) {
        MetadataPath metadataPath = MetadataPath.of(persistable.getMetadataPath());
        Optional<P> existing = repository().findFirst(Queries.hasMetadataPath(metadataPath));
        D diff = existing.map(from -> resolver.resolveModification(from, persistable))
                .orElseGet(() -> resolver.resolveCreation(persistable));
        return new DiffLogAction(persistable, diff);
    }

    /**
     * Holds a resolved diff so that logDiff can run later, after the batch write.
     */
    private class DiffLogAction implements Runnable {
        private final P persistable;
        private final D diff;

        public DiffLogAction(P persistable, D diff) {
            this.persistable = persistable;
            this.diff = diff;
        }

        @Override
        public void run() {
            logDiff(persistable, diff);
        }
    }

    protected final AssociationRepository<P> repository() {
        return repository;
    }

    /**
     * Subclass hook that turns a stored record into the association type returned by findAll.
     */
    protected abstract A fromPersistable(P dto);

    @Override
    public List<A> findAll() {
        // Converts every record the repository returns, with no filtering.
        return repository.findAll()
                .stream()
                .map(this::fromPersistable)
                .collect(Collectors.toList()); 
    }
}
