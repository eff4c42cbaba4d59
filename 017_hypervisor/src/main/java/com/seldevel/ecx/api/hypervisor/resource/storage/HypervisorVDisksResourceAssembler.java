/*
 * Turns a collection of hypervisor virtual disks into one paged collection resource. Each overload
 * converts every disk through the injected single-disk assembler, prefixes the sort properties in
 * the query options, builds a self link, and hands the list, links and options to
 * ResourceUtility.buildCollectionResource with HypervisorController as the link base. The first
 * overload starts from live disks read through a client. The second starts from catalog DTOs and
 * carries request parameters into the links.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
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
import org.springframework.stereotype.Component;

@Component
public class HypervisorVDisksResourceAssembler {

    /**
     * Single-disk assembler that both overloads delegate to, so its handling of vmId and fromParam
     * decides each element's links.
     */
    @Autowired
    private HypervisorVDiskResourceAssembler hypervisorVDiskResourceAssembler;

    /**
     * Live path: each disk is first turned into a catalog DTO using the client's hypervisor and
     * server and the caller's path builder. A null disk collection or null query options throws a
     * NullPointerException. An empty collection gives an empty resource that still has its self
     * link.
     */
    public HypervisorVDisksResource toResource(HypervisorClient client, HypervisorPathBuilder builder,
            String hypervisorId, String vmId, Collection<HypervisorVirtualDisk> vdisks, BaseQueryOptions queryOptions) {

        List<HypervisorVDiskResource> resources = new ArrayList<>();
        for (HypervisorVirtualDisk vdisk : vdisks) {

            HypervisorVirtualDiskDTO catalogDisk = HypervisorVirtualDiskDTO.from(vdisk, client.getHypervisor(),
                    client.getServer(), builder);

            // vmId and fromParam are passed as null here, so element links carry neither; vmId is
            // used only for the collection link.
            HypervisorVDiskResource resource = hypervisorVDiskResourceAssembler.toResource(hypervisorId, null,
                    catalogDisk, null, false);
            resources.add(resource);
        }

        Sorters sorters = queryOptions.getSorters();

        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                // Changes the caller's query options in place, e.g. a sort on name becomes
                // vdisk.name; passing the same options object through twice gives
                // vdisk.vdisk.name.
                sorter.setProperty("vdisk." + sorter.getProperty());
            }
        }

        HypervisorVDisksResourceLinks links = new HypervisorVDisksResourceLinks();

        links.buildLinks(hypervisorId, vmId);

        CollectionResource<HypervisorVDiskResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
                queryOptions, HypervisorController.class);

        return new HypervisorVDisksResource(cRes);
    }

    /**
     * Catalog path: the DTOs are used as given, and every element gets the vmId and the from value
     * taken from the query options.
     */
    public HypervisorVDisksResource toResource(String hypervisorId, String vmId,
            Collection<HypervisorVirtualDiskDTO> vdisks, BaseQueryOptions queryOptions) {

        List<HypervisorVDiskResource> resources = new ArrayList<>();
        for (HypervisorVirtualDiskDTO vdisk : vdisks) {

            HypervisorVDiskResource resource = hypervisorVDiskResourceAssembler.toResource(hypervisorId, vmId, vdisk,
                    HypervisorHelper.getFromParam(queryOptions), false);
            resources.add(resource);
        }

        Sorters sorters = queryOptions.getSorters();

        if (sorters != null) {
            for (Sorter sorter : sorters.getSorters()) {
                sorter.setProperty("vdisk." + sorter.getProperty());
            }
        }

        HypervisorVDisksResourceLinks links = new HypervisorVDisksResourceLinks();

        // Unlike the live path, the self link gets the options' non-pagination parameter string as
        // an extra trailing segment.
        links.buildCatalogLinks(hypervisorId, vmId, queryOptions.getNonPaginationParamsStr());

        CollectionResource<HypervisorVDiskResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
                queryOptions, HypervisorController.class);

        return new HypervisorVDisksResource(cRes);
    }

}
