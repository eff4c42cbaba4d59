/*
 * Step that writes every stored profiles diff to one JSON changelog in the bundle. The returned
 * collector calls ProfilesDiffService.findAll each time it runs. It converts each diff into a
 * ProfilesDiffResource whose timestamp is formatted text, then writes the full list as one
 * pretty-printed file. shouldRun always returns true, so the step runs in every system collection.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.file.JsonObjectFileWriter;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;
import com.seldevel.ecx.resource.association.profile.diff.service.ProfilesDiffService;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceAssociationProfilesDiffStep implements Step<SystemContext> {

    /**
     * Resolves to resource/associations/profiles-changelog.json.
     */
    private static final Path DESTINATION = ResourceAssociationPaths.destination("profiles-changelog.json");
    /**
     * This formatter has no fields, so sharing one static instance across threads adds no state.
     */
    private static final TimestampFormatter TIMESTAMP_FORMATTER = new TimestampFormatter();

    private final ProfilesDiffService service;

    @Autowired
    public ResourceAssociationProfilesDiffStep(ProfilesDiffService service) {
        this.service = Objects.requireNonNull(service);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Resource Association Profiles Diff");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext c) {
        // The createCollector argument c goes unused; the collection-time context passed to the
        // lambda is the one handed to the writer.
        return (context) -> {
            // An empty result still reaches the writer as an empty list.
            List<ProfilesDiffResource> diffs = service.findAll().stream()
                    .map(this::toResource)
                    .collect(Collectors.toList());

            // Each run creates its own writer bound to this step.
            return JsonObjectFileWriter.from(this)
                    .addPrettyPrintedJsonObject(diffs, DESTINATION)
                    .collect(context);
        };
    }

    private ProfilesDiffResource toResource(ProfilesDiff diff) {
        ProfilesDiffResource resource = new ProfilesDiffResource();
        resource.setId(diff.getId());
        resource.setMetadataPath(diff.getMetadataPath());
        // A missing timestamp maps to null rather than failing the conversion.
        resource.setTimestamp(TIMESTAMP_FORMATTER.format(diff.getTimestamp()));
        // The included and excluded change objects are shared with the diff, not copied.
        resource.setIncluded(diff.getIncluded());
        resource.setExcluded(diff.getExcluded());
        resource.setAudit(diff.getAudit());

        return resource;
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
