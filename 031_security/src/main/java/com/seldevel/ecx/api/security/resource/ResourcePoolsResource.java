/*
 * Collection response for resource pools. toResource stores the given pool resources and adds a
 * self link to the pool collection endpoint, plus a create link when the caller may create pools.
 * toResource does not set total, so it stays null unless setTotal is called.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.ResourcePoolController;
import com.seldevel.ecx.api.security.controller.ResourcePoolRbac;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourcePoolsResource extends BaseResourceSupport {
    private Integer total;

    @JsonProperty("resourcePools")
    private List<ResourcePoolResource> resourcePools = new ArrayList<>();

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<ResourcePoolResource> getResourcePools() {
        return resourcePools;
    }

    public void setResourcePools(List<ResourcePoolResource> resourcePools) {
        if (resourcePools != null) { //null keeps the current list
            this.resourcePools = resourcePools;
        }
    }

    /**
     * A null pools argument leaves the empty default list in place, because setResourcePools skips
     * null. The self link is the ResourcePoolController base path plus "/resourcepool".
     */
    public static ResourcePoolsResource toResource(List<ResourcePoolResource> pools,
                                                   ResourcePoolRbac rbac) {
        ResourcePoolsResource resource = new ResourcePoolsResource();
        resource.setResourcePools(pools);

        BaseResourceLinks links = new BaseResourceLinks();
        links.setSelf(
            WebMvcLinkBuilder.linkTo(ResourcePoolController.class)
                .slash("resourcepool")
                .withSelfRel()
        );
        // The create link is added only when ResourcePoolRbac reports create permission. Otherwise
        // the response carries no create link at all.
        if (rbac.hasCreatePermission()) {
            links.setCreate(
                WebMvcLinkBuilder.linkTo(ResourcePoolController.class)
                    .slash("resourcepool")
                    .withRel("create")
            );
        }
        resource.setLinks(links);

        return resource;
    }
}
