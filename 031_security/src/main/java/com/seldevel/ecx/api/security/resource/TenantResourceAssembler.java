/*
 * Builds a tenant API resource from a tenant record. It copies the id, name, comment and RBAC
 * path, looks up the tenant's admin user through TenantService and converts it with
 * UserResourceAssembler, then attaches links. Edit and delete links depend on TenantRbac checks
 * for the tenant id; there is no canned case and no usedby link.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.TenantController;
import com.seldevel.ecx.api.security.service.TenantRbac;
import com.seldevel.ecx.api.security.service.TenantService;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class TenantResourceAssembler {

    @Autowired
    private TenantService tenantService;

    @Autowired
    private UserResourceAssembler userResourceAssembler;

    @Autowired
    private TenantRbac rbac;

    /**
     * This is an inner class so that it can reach the enclosing assembler's rbac.
     */
    public class TenantResourceLinks extends BaseResourceLinks {
        /**
         * Self and up links are always set. Edit and delete are each added only when rbac grants
         * "tenant.edit" or "tenant.delete" for this numeric id. For id 3, self is the
         * TenantController base plus "/tenant/3".
         */
        void buildLinks(long id) {
            WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(TenantController.class);

            setSelf(controllerLink
                    .slash("tenant")
                    .slash(id)
                    .withSelfRel()
            );
            setUp(controllerLink
                    .slash("tenant")
                    .withRel("up")
            );

            if (rbac.hasPermission(id, "tenant.edit")) {
                setEdit(controllerLink
                        .slash("tenant")
                        .slash(id)
                        .withRel("update"));
            }

            if (rbac.hasPermission(id, "tenant.delete")) {
                setDelete(controllerLink
                        .slash("tenant")
                        .slash(id)
                        .withRel("delete")
                );
            }
        }
    }

    /**
     * The numeric id feeds the RBAC path and the links, while its string form becomes tenantId.
     */
    public TenantResource toResource(HttpServletRequest request, TenantDTO tenant) {
        TenantResource resource = new TenantResource();

        long tenantId = tenant.getId();
        resource.setTenantId(String.valueOf(tenantId));
        resource.setName(tenant.getName());
        resource.setDescription(tenant.getComment());
        resource.setRbacPath(TenantRbac.getRbacPath(tenantId));

        // This costs one service call per tenant. The admin, whatever it is, is passed with the
        // same request straight to userResourceAssembler.toResource.
        UserDTO admin = tenantService.getTenantAdmin(tenant.getId());
        UserResource userResource = userResourceAssembler.toResource(request, admin);
        resource.setAdmin(userResource);

        TenantResourceLinks links = new TenantResourceLinks();
        links.buildLinks(tenantId);
        resource.setLinks(links);

        return resource;
    }
}
