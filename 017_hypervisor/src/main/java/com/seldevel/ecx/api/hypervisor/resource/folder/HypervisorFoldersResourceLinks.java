/*
 * Builds the self link for a folder collection under HypervisorController's base path. The link
 * nests under a parent as /{hypervisorId}/{parentType}/{parentId}/folder when both parent values
 * are given, and is /{hypervisorId}/folder otherwise. The catalog variant appends fromParam as the
 * final segment.
 */
package com.seldevel.ecx.api.hypervisor.resource.folder;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorFoldersResourceLinks extends BaseResourceLinks{

    public void buildLinks(String hypervisorId, String parentType, String parentId)
    {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
        Link self = null;

        // If only one of parentType and parentId is non-null, the parent is ignored and the
        // top-level folder path is used.
        if (parentType != null && parentId != null)
            self = builder.slash(hypervisorId).slash(parentType).slash(parentId).slash("folder").withSelfRel();
        else
            self = builder.slash(hypervisorId).slash("folder").withSelfRel();

        setSelf(self);
    }

    public void buildCatalogLinks(String hypervisorId, String parentType, String parentId, String fromParam)
    {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
        Link self = null;

        // Uses the same parent rule as buildLinks. For example, "h1" with fromParam "p" and no
        // parent gives /h1/folder/p.
        if (parentType != null && parentId != null)
            self = builder.slash(hypervisorId).slash(parentType).slash(parentId).slash("folder").slash(fromParam).withSelfRel();
        else
            self = builder.slash(hypervisorId).slash("folder").slash(fromParam).withSelfRel();

        setSelf(self);
    }
}
