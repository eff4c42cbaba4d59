/*
 * Collection response for roles. toResource stores the given role resources and adds a self link
 * to the role collection, plus a create link when the caller may create roles. total is left for
 * callers to set.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.RoleController;
import com.seldevel.ecx.api.security.controller.RoleRbac;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RolesResource extends BaseResourceSupport {
    private Integer total;

    @JsonProperty("roles")
    private List<RoleResource> roles = new ArrayList<>();

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<RoleResource> getRoles() {
        return roles;
    }

    /**
     * The list is stored as given, so passing null replaces the empty default with null.
     */
    public void setRoles(List<RoleResource> roles) {
        this.roles = roles;
    }

    /**
     * The self link is the RoleController base path plus "/role". The rbacPermissionDAO argument
     * is not read in this method.
     */
    public static RolesResource toResource(List<RoleResource> roleResources,
                                           RbacPermissionDAO rbacPermissionDAO,
                                           RoleRbac rbac) {
        RolesResource resource = new RolesResource();
        resource.setRoles(roleResources);

        BaseResourceLinks links = new BaseResourceLinks();
        links.setSelf(
            WebMvcLinkBuilder.linkTo(RoleController.class)
                .slash("role")
                .withSelfRel()
        );
        // The create link is present only when RoleRbac reports create permission.
        if (rbac.hasCreatePermission()) {
            links.setCreate(
                WebMvcLinkBuilder.linkTo(RoleController.class)
                    .slash("role")
                    .withRel("create")
            );
        }
        resource.setLinks(links);

        return resource;
    }
}
