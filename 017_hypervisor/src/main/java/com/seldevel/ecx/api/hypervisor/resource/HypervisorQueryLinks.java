/*
 * Builds the HATEOAS links for the hypervisor query endpoint, both rooted at the catalog
 * controller's mapped base path.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorQueryLinks extends BaseResourceLinks {

    private final String QUERY = "query";

    void buildLinks(){
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
        Link selfLnk = builder.slash(QUERY).withSelfRel();
        setSelf(selfLnk);

        // Built from the unextended builder, so it targets the catalog root under the "related"
        // relation, though it is stored as the up link.
        Link upLnk = builder.withRel("related");
        setUp(upLnk);

    }
}
