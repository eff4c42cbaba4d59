/*
 * Builds the self link of a search result collection, pointing at the application controller's
 * base path followed by the application type, the word search and the non-paging query string.
 */
package com.seldevel.ecx.api.application.search;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * application resource links class
 *
 */
public class ApplicationSearchResourceLinks extends BaseResourceLinks {

    public void buildLinks(String applicationType, String nonPaginationParamsStr) {
        buildLinks(WebMvcLinkBuilder.linkTo(ApplicationController.class),applicationType, nonPaginationParamsStr);
    }

    /**
     * With type sql and parameters x, the link ends in /sql/search/x.
     */
    public void buildLinks(WebMvcLinkBuilder linkBuilder, String applicationType, String nonPaginationParamsStr) {
        Link self = linkBuilder
                .slash(applicationType)
                .slash("search")
                .slash(nonPaginationParamsStr).withSelfRel();
        setSelf(self);
    }
}
