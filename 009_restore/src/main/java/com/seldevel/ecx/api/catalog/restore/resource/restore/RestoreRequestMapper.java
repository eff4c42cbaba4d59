/*
 * Converts an incoming restore request body into domain RestoreOptions, copying the two
 * configuration flags only when both the request and its config block are present.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restore;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;

import org.springframework.stereotype.Component;

@Component
public class RestoreRequestMapper {

    public RestoreOptions fromResource(RestoreRequestResource request) {

        // Created before the null checks, so a null request or config still returns a fresh
        // instance with neither flag set by this method.
        RestoreOptions options = new RestoreOptions();
        if (request != null) {
            RestoreRequestResource.Configuration config = request.getConfig();
            if (config != null) {
                options.setSuspendAllJobs(config.isSuspendAllJobs());
                options.setExpireInPlaceContainerSnapshots(config.isExpireInPlaceContainerSnapshots());
            }
        }

        return options;
    }

}
