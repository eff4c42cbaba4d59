/*
 * Builds the links for a catalog search response on ApplicationServerCatalogController: up is the
 * catalog root plus the request parameters, and self is the search endpoint filtered by
 * resourceType. For example, resourceType "sql" gives a self link ending in
 * search?resourceType=sql.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationServerSearchResourceLinks extends BaseResourceLinks {

    public void buildLinks(String requestParams, String resourceType) {
        Link up = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class)
                .slash(requestParams).withSelfRel();

        Link self = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class).slash("search")
                .slash("?resourceType=" + resourceType).withSelfRel();

        setUp(up);
        setSelf(self);
    }
}
