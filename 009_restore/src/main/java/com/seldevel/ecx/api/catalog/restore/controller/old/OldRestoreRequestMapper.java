/*
 * Converts an old-style restore request into domain RestoreOptions. It copies only the two
 * configuration flags.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;

import org.springframework.stereotype.Component;

@Component
public class OldRestoreRequestMapper {

    public RestoreOptions fromResource(OldRestoreRequestResource request) {
        RestoreOptions options = new RestoreOptions();
        // A null request or a null config gives RestoreOptions in their default state instead of
        // an error.
        if (request != null) {
            OldRestoreRequestResource.Configuration config = request.getConfig();
            if (config != null) {
                options.setSuspendAllJobs(config.isSuspendAllJobs());
                options.setExpireInPlaceContainerSnapshots(config.isExpireInPlaceContainerSnapshots());
            }
        }
        return options;
    }

}
