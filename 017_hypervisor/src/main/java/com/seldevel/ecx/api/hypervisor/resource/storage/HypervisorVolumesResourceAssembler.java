package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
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
public class HypervisorVolumesResourceAssembler {

    @Autowired
    private HypervisorVolumeResourceAssembler hypervisorVolumeResourceAssembler;

    /**
     * This method signature is used when the volumes are represented by the
     * object defined in the generic hypervisor client API and have to be mapped
     * to a DTO.
     * 
     * @param client
     * @param builder
     * @param hypervisorId
     * @param volumes
     * @param queryOptions
     * @return
     */
    public HypervisorVolumesResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId, Collection<HypervisorVolume> volumes,
            BaseQueryOptions queryOptions) {
        // Passes no host id or host user, so each volume resource is built without them.
        return toResource(client, builder,hypervisorId, null, null, volumes, queryOptions);
    }
    
    /**
     * Each volume is converted to a DTO from the client's hypervisor and server, then wrapped with
     * no from-parameter and both flags false.
     */
    public HypervisorVolumesResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId, String hostId, String hostUser,
            Collection<HypervisorVolume> volumes, BaseQueryOptions queryOptions) {
        List<HypervisorVolumeResource> resources = new ArrayList<>();
        for (HypervisorVolume volume : volumes) {
            HypervisorVolumeDTO catalogVol = HypervisorVolumeDTO.from(volume, client.getHypervisor(), client.getServer(), builder);
            HypervisorVolumeResource resource = hypervisorVolumeResourceAssembler.toResource(hypervisorId, catalogVol, null, false, false, hostId, hostUser);
            resources.add(resource);
        }

        // Rewrites the caller's sorters in place, so a sort on "name" becomes "volume.name" to
        // match the nested field of each resource. This must run before buildCollectionResource
        // reads queryOptions. Passing the same options to a second call adds the prefix again.
        Sorters sorters = queryOptions.getSorters();
        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                sorter.setProperty("volume." + sorter.getProperty());
            }
        }

        HypervisorVolumesResourceLinks links = new HypervisorVolumesResourceLinks();
        links.buildLinks(hypervisorId);
        CollectionResource<HypervisorVolumeResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorVolumesResource(cRes);

    }

    /**
     * This method signature is used when the volumes are represented by the DTO
     * class. Catalog objects cannot be converted to objects in the generic
     * hypervisor API because some information would be lost. Therefore the
     * volumes have to be represented by their DTO as well.
     * 
     * @param hypervisorId
     * @param volumes
     * @param queryOptions
     * @param noStorageProfile
     * @return
     */
    public HypervisorVolumesResource toResource(String hypervisorId, Collection<HypervisorVolumeDTO> volumes,
            BaseQueryOptions queryOptions, boolean noStorageProfile) {
        List<HypervisorVolumeResource> resources = new ArrayList<>();

        /*
         * This filter will be applied to the objects in memory only !
         */
        String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");
        // With hypervisorId null, each volume uses its own provider node id instead. Filtering
        // happens here, so only surviving items reach buildCollectionResource.
        for (HypervisorVolumeDTO volume : volumes) {
            HypervisorVolumeResource resource = hypervisorVolumeResourceAssembler.
                    toResource(hypervisorId != null ? hypervisorId : volume.getProviderNodeId(), volume, HypervisorHelper.getFromParam(queryOptions), false);
            // When both filters are set, nothing is kept, because an item with an empty profile
            // list cannot contain the requested name.
            if (noStorageProfile && resource.getStorageProfiles().size() > 0) {
                // If volumes without storage profile requested, and we have found nonzero profiles, we will exclude the item from list 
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
                sorter.setProperty("volume." + sorter.getProperty());
            }
        }

        HypervisorVolumesResourceLinks links = new HypervisorVolumesResourceLinks();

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

        CollectionResource<HypervisorVolumeResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorVolumesResource(cRes);
    }
}
