/*
 * Builds relative bundle paths under resource/associations for the association steps.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

class ResourceAssociationPaths {

    private static final Path BASE_DESTINATION = Paths.get("resource", "associations");

    /**
     * Null or no elements returns the base. Example: ("hypervisor", "profiles.json") becomes
     * resource/associations/hypervisor/profiles.json.
     */
    public static Path destination(String... elements) {
        if (elements == null || elements.length == 0) {
            return BASE_DESTINATION;
        }

        if (elements.length == 1) {
            return BASE_DESTINATION.resolve(elements[0]);
        }

        String[] remaining = Arrays.copyOfRange(elements, 1, elements.length);
        return BASE_DESTINATION.resolve(Paths.get(elements[0], remaining));
    }
}
