/*
 * Stores, merges and looks up the options attached to a resource, keyed by the primary key derived
 * from the resource's metadata path. associate first reads the options already stored, then lets
 * the change resolver compute changes against the desired options. It applies those changes with
 * OptionsChangeApplier and hands the resulting DTO to the base class's save, together with an
 * operation that deletes the association when the merged options are empty. Lookups return the
 * stored options map, or an empty result built by AssociatedOptionsFactory when nothing is stored.
 */
package com.seldevel.ecx.resource.association.option.service;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOptionsFactory;
import com.seldevel.ecx.resource.association.option.OptionsAssociationService;
import com.seldevel.ecx.resource.association.option.change.OptionsChange;
import com.seldevel.ecx.resource.association.option.change.OptionsChangeResolver;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiffServiceFactory;
import com.seldevel.ecx.resource.association.option.diff.service.OptionsDiffService;
import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.query.common.Queries;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.service.AbstractAssociationService;
import com.seldevel.ecx.resource.association.service.AssociationResourceMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsAssociationServiceImpl
        extends AbstractAssociationService<OptionAssociationDTO, OptionsDiff, OptionsAssociation>
        implements OptionsAssociationService {

    private static final Logger logger = LoggerFactory.getLogger(OptionsAssociationServiceImpl.class);

    /**
     * Required: the constructor rejects null. The same instance is also given to the diff service
     * factory.
     */
    private final OptionsChangeResolver changeResolver;

    public OptionsAssociationServiceImpl(AssociationRepository<OptionAssociationDTO> repository,
            OptionsDiffService diffService,
            OptionsChangeResolver changeResolver,
            Release release) {
        // The diff service factory bundles the diff service, the resolver and the release for the
        // base class.
        super(repository, new OptionsDiffServiceFactory(diffService, changeResolver, release));
        this.changeResolver = Objects.requireNonNull(changeResolver);
    }

    @Override
    public void associate(Associable target, AssociableOptions options) {
        // A null target is logged and ignored rather than thrown.
        if (target == null) {
            logger.warn("Cannot associate options will null resource");
            return;
        }
        // Without a metadata path no primary key can be derived, so nothing is saved and only a
        // warning is logged.
        if (target.hasMetadataPath()) {
            // toDto reads the stored options before the save, so each call is a read, merge and
            // write sequence.
            save(toDto(target, options), new OptionsSaveOperation());
            logger.info("Options associated with " + target.getDisplayName() + ": " + options);
        } else {
            logger.warn("Could not save options for " + target.getName()
                    + ": No metadata path associated with DTO (options: " + options + ")");
        }
    }

    /**
     * An inner class so that it can reach the enclosing service's repository and
     * removeByMetadataPath.
     */
    private class OptionsSaveOperation implements SaveOperation<OptionAssociationDTO> {

        @Override
        public void save(OptionAssociationDTO dto) {
            Map<String, Object> options = dto.getOptions();
            // A null or empty merged map deletes the stored entry for this path instead of saving
            // an empty map.
            if (options == null || options.isEmpty()) {
                removeByMetadataPath(MetadataPath.of(dto.getMetadataPath()));
            } else {
                repository().save(dto);
            }
        }
    }

    private OptionAssociationDTO toDto(Associable associable, AssociableOptions desiredOptions) {
        OptionAssociationDTO dto = new OptionAssociationDTO();

        String metadataPath = associable.getMetadataPath();
        // When nothing is stored this is an empty map, so a first association merges against
        // nothing.
        Map<String, Object> existingOptions = findExistingOptions(metadataPath);

        OptionsChangeApplier applier = new OptionsChangeApplier();
        // The resolver compares the stored and desired maps and yields changes, and the applier
        // applies them in list order.
        List<OptionsChange> changes = changeResolver.resolve(existingOptions, desiredOptions.toMap());
        Map<String, Object> changedOptions = applier.apply(changes, existingOptions);

        dto.setName(associable.getName());
        dto.setPrimaryKey(ResourceAssociationUtil.getResourcePk(metadataPath));
        dto.setResourceType(ResourceAssociationUtil.getResourceType(metadataPath));
        dto.setProviderNodeId(ResourceAssociationUtil.extractProviderNodeId(metadataPath));
        dto.setMetadataPath(metadataPath);
        dto.setSessionId(associable.getSessionId());
        // Creation time is set on every save, not only on the first association.
        dto.setCreationTime(new Date(System.currentTimeMillis()));
        dto.setOptions(changedOptions);
        return dto;
    }

    @Override
    public Map<String, Object> findExistingOptions(String metadataPath) {
        // Only the primary key is matched, so any two paths for which getResourcePk gives the same
        // key find the same entry.
        String pk = ResourceAssociationUtil.getResourcePk(metadataPath);
        // A missing entry yields a new empty HashMap.
        return repository().findFirst(Queries.hasPrimaryKey(pk))
                .map(OptionAssociationDTO::getOptions)
                .orElse(new HashMap<>());
    }

    @Override
    public AssociatedOptions findByMetadataPath(String metadataPath, NameRepository namesCache) {
        String pk = ResourceAssociationUtil.getResourcePk(metadataPath);
        // When an entry is found, its options are looked up again through the stored DTO's
        // metadata path, so the repository is queried twice. When no entry is found, an empty
        // result is built for the requested path.
        return repository().findFirst(Queries.hasPrimaryKey(pk))
                .map(dto -> AssociatedOptionsFactory.from(metadataPath, namesCache, findExistingOptions(dto.getMetadataPath())))
                .orElse(AssociatedOptionsFactory.empty(metadataPath, namesCache));
    }

    @Override
    protected OptionsAssociation fromPersistable(OptionAssociationDTO persistable) {
        AssociationResourceMapper mapper = new AssociationResourceMapper();
        OptionsAssociation result = new OptionsAssociation();

        result.setResource(mapper.from(persistable));
        result.setOptions(persistable.getOptions());

        return result;
    }
}
