/*
 * Assembles folder collection resources by one of two paths. Live hypervisor folders are converted
 * to DTOs and kept only if the caller may READ the folder's rbac path. Catalog folder DTOs are
 * kept or dropped by storage profile rules. Both paths build each element through
 * HypervisorFolderResourceAssembler, prefix every sorter property with "folder." in the caller's
 * queryOptions, and build collection links. ResourceUtility.buildCollectionResource then turns the
 * list into a collection, which is wrapped in HypervisorFoldersResource.
 */
package com.seldevel.ecx.api.hypervisor.resource.folder;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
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
public class HypervisorFoldersResourceAssembler {

    @Autowired
    private Authorize authorize;

    @Autowired
    private HypervisorFolderResourceAssembler hypervisorFolderResourceAssembler;

    public HypervisorFoldersResource toResource(HypervisorClient hc, HypervisorPathBuilder hpb, String hypervisorId,
                                                Collection<HypervisorFolder> folders, BaseQueryOptions queryOptions)
    {
        return toResource(hc, hpb, hypervisorId, null, null, folders, queryOptions);
    }
	
	public HypervisorFoldersResource toResource(HypervisorClient hc, HypervisorPathBuilder hpb, String hypervisorId,
                                                String parentType, String parentId,
                                                Collection<HypervisorFolder> folders, BaseQueryOptions queryOptions)
    {
        List<HypervisorFolderResource> resources = new ArrayList<>();

        for (HypervisorFolder folder : folders) {
            HypervisorFolderDTO catalogFolder = HypervisorFolderDTO.from(folder, hc.getHypervisor(), hc.getServer(), hpb);

            // Passes a null fromParam, so each element gets plain links and no storage profile
            // lookup.
            HypervisorFolderResource resource = hypervisorFolderResourceAssembler.toResource(hypervisorId, catalogFolder, null);

            // Folders that fail the READ check are left out of the list without any error.
            if (authorize.hasPermission(catalogFolder.getRbacPath(), Permission.READ))
                resources.add(resource);
        }

        // Changes the caller's queryOptions in place. A sort on "name" becomes "folder.name", the
        // path to that field through the resource's getFolder accessor.
        Sorters sorters = queryOptions.getSorters();
        if (sorters != null)
        {
            for (Sorter sorter : sorters.getSorters())
            {
                sorter.setProperty("folder." + sorter.getProperty());
            }
        }

        HypervisorFoldersResourceLinks links = new HypervisorFoldersResourceLinks();
        links.buildLinks(hypervisorId, parentType, parentId);

        CollectionResource<HypervisorFolderResource> cRes =
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);

        return new HypervisorFoldersResource(cRes);
    }

    public HypervisorFoldersResource toResource(String hypervisorId, Collection<HypervisorFolderDTO> folders,
                                                BaseQueryOptions queryOptions, boolean noStorageProfile)
    {
        return toResource(hypervisorId, null, null, folders, queryOptions, noStorageProfile);
    }

    public HypervisorFoldersResource toResource(String hypervisorId, String parentType, String parentId, 
                                                Collection<HypervisorFolderDTO> folders, BaseQueryOptions queryOptions,
                                                boolean noStorageProfile)
    {
        List<HypervisorFolderResource> resources = new ArrayList<>();

        // The storage profile name filter is read from queryOptions and used in the skip test
        // below.
        String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");

        for (HypervisorFolderDTO folder : folders) {
            // When no hypervisor id is given, each folder's provider node id is used, so search
            // results link to their own hypervisor. The fromParam from queryOptions decides
            // whether storage profiles are looked up at all.
            HypervisorFolderResource resource = hypervisorFolderResourceAssembler.toResource(hypervisorId != null ? hypervisorId : folder.getProviderNodeId(), folder, HypervisorHelper.getFromParam(queryOptions));

            // Since && binds tighter than ||, this reads as (noStorageProfile and at least one
            // profile) or not (no name filter, or profiles contain the name). With filter "gold",
            // profiles ["silver"] or a null list are skipped. With no filter and noStorageProfile
            // false, every folder is kept.
            if (noStorageProfile && resource.getStorageProfiles() != null && resource.getStorageProfiles().size() > 0 || 
                !(storageProfileName == null || resource.getStorageProfiles() != null && resource.getStorageProfiles().contains(storageProfileName)))
                continue;

            resources.add(resource);
        }

        Sorters sorters = queryOptions.getSorters();
        if (sorters != null)
        {
            for (Sorter sorter : sorters.getSorters())
            {
                sorter.setProperty("folder." + sorter.getProperty());
            }
        }

        HypervisorFoldersResourceLinks links = new HypervisorFoldersResourceLinks();

        // With a hypervisor id, self is the catalog folder listing ending in the non-pagination
        // params. Without one, self is the controller's /search path followed by those params.
        if (hypervisorId != null)
            links.buildCatalogLinks(hypervisorId, parentType, parentId, queryOptions.getNonPaginationParamsStr());
        else {
            WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
            Link self = builder.slash("search").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();
            links.setSelf(self);
        }

        CollectionResource<HypervisorFolderResource> cRes =
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);

        return new HypervisorFoldersResource(cRes);
    }
}
