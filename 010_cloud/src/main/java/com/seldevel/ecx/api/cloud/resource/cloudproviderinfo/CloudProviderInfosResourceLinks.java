/*
 * Builds the collection-level links: self and create, both pointing at the bare CloudController
 * base path.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CloudProviderInfosResourceLinks extends BaseResourceLinks {

    public CloudProviderInfosResourceLinks() {
        super();
    }

    /**
     * Paging links are not built here; the list assembler adds them afterwards.
     */
    void buildLinks() {
        WebMvcLinkBuilder controllerLink = linkTo( CloudController.class );

        Link self = controllerLink.withSelfRel();
        Link create = controllerLink.withRel( "create" );

        super.setSelf(self);
        super.setCreate(create);
    }

}
