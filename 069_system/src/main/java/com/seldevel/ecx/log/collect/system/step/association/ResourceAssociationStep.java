/*
 * Step that exports resource associations for two resource types, hypervisor and application, into
 * the log bundle. When its collector runs, it builds a catalog-backed association repository for
 * each type. It then feeds both repositories through an AssociationWriter in a fixed order,
 * hypervisor first and application second. The output lands in resource/associations/hypervisor/
 * and resource/associations/application/, each with profiles.json and options.json. A JSON write
 * failure is rethrown as StepFailedException so the engine sees a failed step. The two factories
 * are the only state, and both are required at construction.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.file.CouldNotWriteJsonObjectToFileException;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.name.NameRepositoryFactory;
import com.seldevel.ecx.resource.association.name.catalog.CatalogNameRepositoryFactory;
import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationSupportedObjectMapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorSupportedObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceAssociationStep implements Step<SystemContext> {

    private final ResourceAssociationRepositoryFactory factory;
    private final CatalogFactory catalogFactory;

    @Autowired
    public ResourceAssociationStep(ResourceAssociationRepositoryFactory factory,
                                   CatalogFactory catalogFactory) {
        this.factory = Objects.requireNonNull(factory);
        this.catalogFactory = Objects.requireNonNull(catalogFactory);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Resource Association");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext c) {
        // The repositories are built inside the lambda, so every collection run reads current
        // catalog data instead of objects captured when the collector was created.
        return (context) -> {
            try {
                AssociationWriter writer = new AssociationWriter(this);
                // Each name given to add becomes the bundle subdirectory, and here it matches the
                // repository's type string.
                writer.add("hypervisor", hypervisorAssociationRepository())
                        .add("application", applicationAssociationRepository());

                return writer.collect(context);
            } catch (CouldNotWriteJsonObjectToFileException e) {
                throw new StepFailedException("Failed to write association data to log.", e);
            }
        };
    }

    /**
     * A hypervisor repository needs a catalog manager for its type, wrapped in a
     * hypervisor-specific object mapper.
     */
    private ResourceAssociationRepository hypervisorAssociationRepository() {
        String type = "hypervisor";
        AssociationCatalogManager catalogManager = new AssociationCatalogManager(type, catalogFactory);

        return associationRepository(type, new HypervisorSupportedObjectMapper(catalogManager));
    }

    /**
     * Shared by both types: the mapper feeds a catalog name repository, whose name repository is
     * passed to the factory with the same type string. The type given here must match the one the
     * mapper's catalog manager was built with.
     */
    private ResourceAssociationRepository associationRepository(String type, SupportedObjectMapper mapper) {
        NameRepositoryFactory nameRepositoryFactory = new CatalogNameRepositoryFactory(type, catalogFactory, mapper);
        return factory.createRepository(type, nameRepositoryFactory.createNameRepository());
    }

    /**
     * Mirrors the hypervisor path, but with the application object mapper.
     */
    private ResourceAssociationRepository applicationAssociationRepository() {
        String type = "application";
        AssociationCatalogManager catalogManager = new AssociationCatalogManager(type, catalogFactory);

        return associationRepository(type, new ApplicationSupportedObjectMapper(catalogManager));
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
