/*
 * HATEOAS model that carries one auto-update outcome as the name of its enum constant.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.vadp.common.domain.AutoUpdateResults;

import org.springframework.hateoas.RepresentationModel;

public class AutoUpdateResultResource extends RepresentationModel<AutoUpdateResultResource> {
    private final String result;

    public AutoUpdateResultResource(AutoUpdateResults.AutoUpdateResult results) {
        // A null result object and a null result both yield "unknown" instead of throwing.
        if ((results == null) || (results.getResult() == null)) {
            result = "unknown";
        } else {
            result = results.getResult().name();
        }
    }

    public String getResult() {
        return result;
    }
}
