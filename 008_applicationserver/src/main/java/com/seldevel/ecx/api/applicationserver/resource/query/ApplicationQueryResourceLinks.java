/*
 * Sets the two navigation links of the query resource, both derived from the catalog controller's
 * base link: self points at that base plus a query segment, and up points at the base itself.
 */
package com.seldevel.ecx.api.applicationserver.resource.query;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationQueryResourceLinks extends BaseResourceLinks {

    private static final String QUERY = "query";

    public void buildLinks() {

        WebMvcLinkBuilder controllerLink = linkTo(ApplicationServerCatalogController.class);
        Link self = controllerLink.slash(QUERY).withSelfRel();
        // Each link is built from controllerLink, so self and up differ only by the trailing query
        // segment.
        Link up = controllerLink.withRel("up");

        setSelf(self);
        setUp(up);

    }

}
