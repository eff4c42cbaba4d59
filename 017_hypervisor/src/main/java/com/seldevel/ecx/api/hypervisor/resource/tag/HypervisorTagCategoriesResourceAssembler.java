package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class HypervisorTagCategoriesResourceAssembler {

    @Autowired
    private Authorize authorize;

    @Autowired
    private HypervisorTagCategoryResourceAssembler HypervisorTagCategoryResourceAssembler;


    /**
     * Each category is converted to a DTO and wrapped without a from-parameter, so no storage
     * profiles are looked up for it.
     */
    public HypervisorTagCategoriesResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId,
                                                      Collection<HypervisorTagCategory> tagCategories, BaseQueryOptions queryOptions) {
        List<HypervisorTagCategoryResource> resources = new ArrayList<>();
        for (HypervisorTagCategory tagCategory : tagCategories) {
            HypervisorTagCategoryDTO catalogTagCategory = HypervisorTagCategoryDTO.from(tagCategory, client.getHypervisor(), client.getServer(), builder);
            HypervisorTagCategoryResource resource = HypervisorTagCategoryResourceAssembler.toResource(hypervisorId, catalogTagCategory, null, false);
            // The resource is built before the check, but only categories the caller may READ are
            // added. The rest never reach buildCollectionResource.
            if (authorize.hasPermission(catalogTagCategory.getRbacPath(), Permission.READ)) {
                resources.add(resource);
            }
        }

        // Rewrites the caller's sorters in place, so "name" becomes "tagCategory.name" to match
        // the nested field. This must happen before buildCollectionResource reads queryOptions.
        // Reusing the same options prefixes again.
        Sorters sorters = queryOptions.getSorters();
        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                sorter.setProperty("tagCategory." + sorter.getProperty());
            }
        }

        HypervisorTagCategoriesResourceLinks links = new HypervisorTagCategoriesResourceLinks();
        links.buildLinks(hypervisorId);
        CollectionResource<HypervisorTagCategoryResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorTagCategoriesResource(cRes);
    }

    /**
     * Returns a resource for the collection of the Hypervisor Tag Categories
     * (summary format) without collection filtered by storage profile
     *
     * @param hypervisorId
     * @param tagCategories
     * @param queryOptions
     * @return
     */
    public HypervisorTagCategoriesResource toResource(String hypervisorId, Collection<HypervisorTagCategoryDTO> tagCategories, BaseQueryOptions queryOptions) {
        // Delegates with noStorageProfile false, so only the storageProfileName filter applies, if
        // it is present.
        return toResource(hypervisorId, tagCategories, queryOptions, false);
    }

    /**
     * This method signature is used when the Tag Categories are represented by
     * the DTO class. Creates a resource for the collection of the Hypervisor
     * Tag Categories (summary format) with possible 'tag categories without
     * assigned profiles' filter
     *
     * @param hypervisorId
     * @param tagCategories
     * @param queryOptions
     * @param noStorageProfile - when true, only tag categories without profiles will be shown
     * @return
     */
    public HypervisorTagCategoriesResource toResource(String hypervisorId, Collection<HypervisorTagCategoryDTO> tagCategories, BaseQueryOptions queryOptions,
                                                      boolean noStorageProfile) {
        List<HypervisorTagCategoryResource> resources = new ArrayList<>();

        /*
         * This filter will be applied to the objects in memory only
         */
        String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");
        // With hypervisorId null, each category uses its own provider node id. Profiles are only
        // resolved when the query options carry a from-parameter.
        for (HypervisorTagCategoryDTO tagCategory : tagCategories) {
            HypervisorTagCategoryResource resource = HypervisorTagCategoryResourceAssembler.
                    toResource(hypervisorId != null ? hypervisorId : tagCategory.getProviderNodeId(), tagCategory, HypervisorHelper.getFromParam(queryOptions), false);
            // When both filters are set, nothing is kept, since an empty profile list never
            // contains the name. A null profile list always fails the name filter.
            if (noStorageProfile && resource.getStorageProfiles().size() > 0) {
                // If Tag categories without storage profile requested, and we have found nonzero profiles, we will exclude the item from list
                continue;
            } else if (storageProfileName != null && (resource.getStorageProfiles() == null || !resource.getStorageProfiles().contains(storageProfileName))) {
                // In case we are filtering by storage profile, the only elements that will make it to the output are those whose storage profile names
                // list is not null and contains the given storageProfileName as per request
                continue;
            }
            resources.add(resource);
        }

        Sorters sorters = queryOptions.getSorters();
        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                sorter.setProperty("tagCategory." + sorter.getProperty());
            }
        }

        HypervisorTagCategoriesResourceLinks links = new HypervisorTagCategoriesResourceLinks();

        // Without a hypervisor id, the self link points at the search path with the non-pagination
        // query parameters appended.
        if (hypervisorId != null) {
            links.buildCatalogLinks(hypervisorId, queryOptions.getNonPaginationParamsStr());
        } else {
            // Create a minimal self link without hypervisor id
            WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
            Link self = builder.slash("search").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();
            links.setSelf(self);
        }

        CollectionResource<HypervisorTagCategoryResource> cRes = ResourceUtility
                .buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorTagCategoriesResource(cRes);
    }
}
