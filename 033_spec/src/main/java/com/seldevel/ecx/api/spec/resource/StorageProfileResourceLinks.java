/*
 * Builds the HATEOAS links for one storage profile under the SpecController base path plus the
 * storageprofile segment. The RBAC-aware overload first sets all four links (self, up, delete,
 * edit) through the plain overload. It then clears delete or edit when the RBAC path lacks the
 * matching permission.
 */
package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.controller.SpecController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.seldevel.ecx.api.spec.domain.StorageProfileRBAC;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Customized implementation of BaseResourceLinks Restful APIs to be aware of RBAC and open for extension.
 *
 */
public class StorageProfileResourceLinks extends BaseResourceLinks {
    /**
     * The path segment that every link below is built under.
     */
    private static String STORAGEPROFILE = "storageprofile";

    /**
     * With null query options, paramsString is null, so the up link has no parameter segment.
     */
    public void buildLinks(String id, BaseQueryCriteria queryOptions, StorageProfileRBAC rbac, String rbacPath) {
        String paramsString = (queryOptions == null) ? null : queryOptions.getNonPaginationParamsStr();

        // All four links must be set first so the permission checks below can remove them. If the
        // order were swapped, this call would put back the removed links.
        buildLinks(id, paramsString);

        if (!rbac.hasPermissionRbacPath(rbacPath, "storageprofile.delete")) {
            setDelete(null);
        }
        if (!rbac.hasPermissionRbacPath(rbacPath, "storageprofile.edit")) {
            setEdit(null);
        }
    }

    /**
     * Example: for id "p1", self, delete and edit all end in storageprofile/p1. Up ends in
     * storageprofile, or in storageprofile followed by the params string as one more path segment.
     */
    public void buildLinks(String id, String paramsString) {
        WebMvcLinkBuilder controllerLink = null;
        Link up = null;
        Link self = null;
        Link delete = null;
        Link edit = null;

        controllerLink = WebMvcLinkBuilder.linkTo(SpecController.class).slash(STORAGEPROFILE);
        self = controllerLink.slash(id).withSelfRel();

        // Any non-null params string is appended as a path segment. Only null selects the bare
        // collection link.
        if (paramsString != null) {
            up = controllerLink.slash(paramsString).withRel("up");
        } else {
            up = controllerLink.withRel("up");
        }

        delete = controllerLink.slash(id).withRel("delete");
        edit = controllerLink.slash(id).withRel("edit");

        setSelf(self);
        setUp(up);
        setDelete(delete);
        setEdit(edit);
    }

}
