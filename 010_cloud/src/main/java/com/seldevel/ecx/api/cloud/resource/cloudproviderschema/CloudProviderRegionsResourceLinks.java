/*
 * Builds the self and up links for the regions response, both starting from CloudController's base
 * mapping. The assembler in this package calls it.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CloudProviderRegionsResourceLinks extends BaseResourceLinks {

    void buildLinks(BaseQueryOptions queryOptions) {
        Link self;
        Link up;

        // self link
        WebMvcLinkBuilder linkBuilder  = WebMvcLinkBuilder.linkTo(CloudController.class);
        // Appending only the non-pagination query string keeps the request's filters in the self
        // link but drops paging values.
        self = linkBuilder.slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();

        // up is the bare controller link with no query.
        up = linkBuilder.withRel("up");
        setSelf(self);
        setUp(up);
    }
}
