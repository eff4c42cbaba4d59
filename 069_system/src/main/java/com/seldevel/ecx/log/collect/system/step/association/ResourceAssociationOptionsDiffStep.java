/*
 * Step that writes every stored options diff to one JSON changelog in the bundle. The collector it
 * returns queries OptionsDiffService only when it runs, not when it is created. It maps each
 * OptionsDiff to an OptionsDiffResource with a formatted timestamp, then writes the whole list as
 * one pretty-printed file. shouldRun always returns true, so the changelog is produced in every
 * system collection.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.file.JsonObjectFileWriter;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;
import com.seldevel.ecx.resource.association.option.diff.service.OptionsDiffService;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceAssociationOptionsDiffStep implements Step<SystemContext> {

    /**
     * Resolves to resource/associations/options-changelog.json.
     */
    private static final Path DESTINATION = ResourceAssociationPaths.destination("options-changelog.json");
    /**
     * One formatter is shared by all instances; it has no fields, so sharing it adds no shared
     * state.
     */
    private static final TimestampFormatter TIMESTAMP_FORMATTER = new TimestampFormatter();

    private final OptionsDiffService service;

    @Autowired
    public ResourceAssociationOptionsDiffStep(OptionsDiffService service) {
        this.service = Objects.requireNonNull(service);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Resource Association Options Diff");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext c) {
        // The lambda's context argument, supplied at collection time, is the one used; the
        // createCollector parameter c is ignored.
        return (context) -> {
            // If findAll returns no diffs, an empty list is still passed to the writer.
            List<OptionsDiffResource> diffs = service.findAll().stream()
                .map(this::toResource)
                .collect(Collectors.toList());

            // A new writer is built per run, so repeated runs do not build on earlier output.
            return JsonObjectFileWriter.from(this)
                .addPrettyPrintedJsonObject(diffs, DESTINATION)
                .collect(context);
        };
    }

    private OptionsDiffResource toResource(OptionsDiff diff) {
        OptionsDiffResource resource = new OptionsDiffResource();
        resource.setId(diff.getId());
        resource.setMetadataPath(diff.getMetadataPath());
        // A null timestamp stays null here instead of throwing.
        resource.setTimestamp(TIMESTAMP_FORMATTER.format(diff.getTimestamp()));
        // The option lists are passed by reference, not copied, so the resource shows the same
        // list objects as the diff.
        resource.setAdded(diff.getAdded());
        resource.setModified(diff.getModified());
        resource.setRemoved(diff.getRemoved());
        resource.setAudit(diff.getAudit());

        return resource;
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
