/*
 * Collection response for tenants. toResource stores the given tenant resources and adds a self
 * link to the tenant collection endpoint.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.TenantController;
import com.seldevel.ecx.api.security.service.TenantRbac;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Used to represent GET tenants response
 *
 */
public class TenantsResource extends BaseResourceSupport {

    private List<TenantResource> tenants = new ArrayList<>();

    public List<TenantResource> getTenants() {
        return tenants;
    }

    /**
     * The list is stored as given, including null.
     */
    public void setTenants(List<TenantResource> tenants) {
        this.tenants = tenants;
    }

    /**
     * The self link is the TenantController base path plus "/tenant".
     */
    public static TenantsResource toResource(List<TenantResource> tenantResources, TenantRbac rbac) {
        TenantsResource resource = new TenantsResource();
        resource.setTenants(tenantResources);
        BaseResourceLinks links = new BaseResourceLinks();
        links.setSelf(WebMvcLinkBuilder.linkTo(TenantController.class)
                .slash("tenant")
                .withSelfRel()
        );
        // The create link appears only when TenantRbac reports create permission; otherwise
        // clients see only self.
        if (rbac.hasCreatePermission()) {
            links.setCreate(WebMvcLinkBuilder.linkTo(TenantController.class)
                    .slash("tenant")
                    .withRel("create")
            );
        }
        resource.setLinks(links);

        return resource;
    }
}
