/*
 * Gathers the profile and option associations of one or more named resource repositories into a
 * JSON file writer tied to a step. Call add for each repository first, then call collect once with
 * the context. Each added repository contributes two pretty-printed files under
 * resource/associations/<name>/.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import com.seldevel.ecx.log.collect.file.JsonObjectFileWriter;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;

class AssociationWriter {

    private static final String PROFILES_FILE = "profiles.json";
    private static final String OPTIONS_FILE = "options.json";
    private final JsonObjectFileWriter<SystemContext> writer;

    public AssociationWriter(Step<SystemContext> step) {
        writer = JsonObjectFileWriter.from(step);
    }

    public AssociationWriter add(String name, ResourceAssociationRepository repository) {
        // Example: add("hypervisor", repo) targets resource/associations/hypervisor/profiles.json
        // and resource/associations/hypervisor/options.json.
        writer.addPrettyPrintedJsonObject(repository.findAllProfilesAssociations(), ResourceAssociationPaths.destination(name, PROFILES_FILE))
            .addPrettyPrintedJsonObject(repository.findAllOptionsAssociations(), ResourceAssociationPaths.destination(name, OPTIONS_FILE));

        // Returning this lets callers chain several add calls before collect.
        return this;
    }

    public CollectedLogs<SystemContext> collect(SystemContext context) {
        return writer.collect(context);
    }
}
