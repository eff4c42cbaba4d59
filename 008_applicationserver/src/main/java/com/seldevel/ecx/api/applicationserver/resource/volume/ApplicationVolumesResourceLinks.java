/*
 * Builds the self and up links for a server's volume list under `ApplicationServerController`.
 * Self is `/{appServerId}/volume/{requestParams}` and up is `/{appServerId}/{requestParams}`. Both
 * keep `requestParams` as the last segment, so both links carry the caller's request options.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationVolumesResourceLinks extends BaseResourceLinks {

    private static final String VOLUME = "volume";

    public ApplicationVolumesResourceLinks() {
    }


    public void buildCatalogLinks(String appServerId, String requestParams) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerController.class);

        Link self = controllerLink.slash (appServerId).slash (VOLUME).slash(requestParams).withRel ("self");
        Link up = controllerLink.slash (appServerId).slash (requestParams).withRel ("up");

        setSelf (self);
        setUp (up);

    }

}
