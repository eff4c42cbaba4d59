package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorCommonResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorDetailResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResourceQuery;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySitesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VmBackupHistoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VmResidencyResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfoResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfosResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceLinks;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorCatalogDataProvider;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.InvalidHypervisorId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * This controller is kept out of the generated Swagger docs. Every mapping here requires a "from"
 * request parameter, so requests without it are not routed to these handlers.
 */
@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {

    private static final Logger logger = LoggerFactory.getLogger(HypervisorCatalogController.class);

    @Autowired
    private HypervisorCommonResourceAssembler hypervisorCommonResourceAssembler;

    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    @Autowired
    private HypervisorsResourceAssembler hypervisorsResourceAssembler;

    @Autowired
    private HypervisorResourceAssembler hypervisorResourceAssembler;

    @Autowired
    private HypervisorVmsResourceAssembler hypervisorVmsResourceAssembler;

    @Autowired
    private HypervisorVmResourceAssembler hypervisorVmResourceAssembler;

    @Autowired
    private HypervisorHostsResourceAssembler hypervisorHostsResourceAssembler;

    @Autowired
    private HypervisorHostResourceAssembler hypervisorHostResourceAssembler;

    @Autowired
    private HypervisorFoldersResourceAssembler hypervisorFoldersResourceAssembler;

    @Autowired
    private HypervisorFolderResourceAssembler hypervisorFolderResourceAssembler;

    @Autowired
    private HypervisorDatacentersResourceAssembler hypervisorDatacentersResourceAssembler;

    @Autowired
    private HypervisorDatacenterResourceAssembler hypervisorDatacenterResourceAssembler;

    @Autowired
    private HypervisorNetworksResourceAssembler hypervisorNetworksResourceAssembler;

    @Autowired
    private HypervisorNetworkResourceAssembler hypervisorNetworkResourceAssembler;

    @Autowired
    private HypervisorSnapshotsResourceAssembler hypervisorSnapshotsResourceAssembler;

    @Autowired
    private HypervisorSnapshotResourceAssembler hypervisorSnapshotResourceAssembler;

    @Autowired
    private HypervisorVDisksResourceAssembler hypervisorVDisksResourceAssembler;

    @Autowired
    private HypervisorVDiskResourceAssembler hypervisorVDiskResourceAssembler;

    @Autowired
    private HypervisorAttachmentsResourceAssembler hypervisorAttachmentsResourceAssembler;

    @Autowired
    private HypervisorAttachmentResourceAssembler hypervisorAttachmentResourceAssembler;

    @Autowired
    private HypervisorSDisksResourceAssembler hypervisorSDisksResourceAssembler;

    @Autowired
    private HypervisorSDiskResourceAssembler hypervisorSDiskResourceAssembler;

    @Autowired
    private HypervisorVNicsResourceAssembler hypervisorVNicsResourceAssembler;

    @Autowired
    private HypervisorVNicResourceAssembler hypervisorVNicResourceAssembler;

    @Autowired
    private HypervisorVolumesResourceAssembler hypervisorVolumesResourceAssembler;

    @Autowired
    private HypervisorVolumeResourceAssembler hypervisorVolumeResourceAssembler;

    @Autowired
    private HypervisorVmGroupsResourceAssembler hypervisorVmGroupsResourceAssembler;

    @Autowired
    private HypervisorVmGroupResourceAssembler hypervisorVmGroupResourceAssembler;

    @Autowired
    private HypervisorVmConfigInfosResourceAssembler hypervisorVmConfigInfosResourceAssembler;

    @Autowired
    private HypervisorVmConfigInfoResourceAssembler hypervisorVmConfigInfoResourceAssembler;

    @Autowired
    private HypervisorClustersResourceAssembler hypervisorClustersResourceAssembler;

    @Autowired
    private HypervisorClusterResourceAssembler hypervisorClusterResourceAssembler;

    @Autowired
    private HypervisorContentsResourceAssembler hypervisorContentsResourceAssembler;

    @Autowired
    private RecoverypointsResourceAssembler recoverypointsResourceAssembler;

    @Autowired
    private RecoverypointResourceAssembler recoverypointResourceAssembler;

    @Autowired
    private VersionResourceAssembler versionResourceAssembler;

    @Autowired
    private VersionsResourceAssembler versionsResourceAssembler;

    @Autowired
    private VersionCopyResourceAssembler versionCopyResourceAssembler;

    @Autowired
    private VersionCopysResourceAssembler versionCopysResourceAssembler;

    @Autowired
    private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;

    @Autowired
    private HypervisorResourceQuery hypervisorResourceQuery;

    @Autowired
    private HypervisorTagCategoriesResourceAssembler hypervisorTagCategoriesResourceAssembler;

    @Autowired
    private HypervisorTagCategoryResourceAssembler hypervisorTagCategoryResourceAssembler;

    @Autowired
    private HypervisorTagsResourceAssembler hypervisorTagsResourceAssembler;

    @Autowired
    private HypervisorTagResourceAssembler hypervisorTagResourceAssembler;

    @Autowired
    private ProtectionPointsResourceAssembler protectionPointsResourceAssembler;

    @Autowired
    private ProtectionPointResourceAssembler protectionPointResourceAssembler;
    
    @Autowired
    private RelatedObjectsCache relatedObjectsCache;

    @Autowired
    private HypervisorResourceAssociationManager hypervisorResourceAssociation;

    @Autowired
    private VmResidencyResourceAssembler vmResidencyResourceAssembler;
    
    @Autowired
    private VmBackupHistoryResourceAssembler vmBackupHistoryResourceAssembler;
    
    @Autowired
    private StorageSessionFactory storageSessionFactory;

    private HypervisorCatalogDataProvider recoveryCatalogProvider;

    @Autowired
    private HypervisorClientFactory clientFactory;

    public static final String INCLUDECHILDSTORAGEPROFILES = "includeChildStorageProfiles";

    /**
     * A null id is let through unchecked. Integer.parseInt also rejects numbers outside the int
     * range, so "2147483648" fails, while a leading sign, as in "-1", passes.
     */
    private void checkHypervisorId(String hypervisorId) {
        // hypervisorId must be numeric; anything else is rejected as an invalid id
        if (hypervisorId != null) {
            try {
                Integer.parseInt(hypervisorId);
            }
            catch (Exception e) {
                throw new InvalidHypervisorId(hypervisorId);
            }
        }
    }

    /**
     * Lists hypervisor management servers, collapsing entries that share an id.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorsResource> getHypervisors(
        @RequestParam(value = "filter", required = false) Filters filters,
        @RequestParam(value = "sort", required = false) Sorters sorters,
        @RequestParam(value = "embed", required = false) Embed embed,
        @RequestParam(required = false) Map<String, Object> requestParams
    ) {
        BaseQueryOptions queryOptions = new BaseQueryOptions(
            requestParams,
            filters,
            sorters,
            embed
        );

        // A "type" filter is retargeted to the hypervisorType property before the catalog query
        // reads the filters.
        if (filters != null && filters.getFilter("type") != null) {
            filters.getFilter("type").setProperty("hypervisorType");
        }

        // isFromHLO is read from the raw parameters and passed to both the catalog query and the
        // assembler, so both work from the same flag.
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);

        List<HypervisorManagementServerDTO> hypervisors = hypervisorProviderCatalog.getHypervisorManagementServers(filters, isFromHLO);

        Map<String, HypervisorManagementServerDTO> hypervisorMap = new HashMap<>(); // only need the one with most recent session id
        
        // Only one entry is kept per hypervisor id, and the highest session id wins. On equal
        // session ids, the later element of the list replaces the earlier one. For example,
        // sessions 3 and 7 for id "5" leave the session-7 entry.
        for (HypervisorManagementServerDTO hypervisor : hypervisors) {
            String id = hypervisor.getHypervisor().getId();
            if (hypervisorMap.containsKey(id)) {
                if (hypervisorMap.get(id).getSessionId() <= hypervisor.getSessionId()) {
                    hypervisorMap.put(id, hypervisor);
                }
            }
            else {
                hypervisorMap.put(id, hypervisor);
            }
        }
        // The order of values from a HashMap is unspecified, so the assembler receives the
        // hypervisors in no defined order.
        HypervisorsResource resource = hypervisorsResourceAssembler
            .toResource(new ArrayList<>(hypervisorMap.values()), queryOptions, isFromHLO);
        return new ResponseEntity<HypervisorsResource>(resource, HttpStatus.OK);
    }

    /**
     * The id is validated before the catalog lookup, and the "from" value is passed on to the
     * assembler.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{hypervisorId}" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorDetailResource> getHypervisor(@PathVariable String hypervisorId, @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);
        HypervisorManagementServerDTO hypervisor = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, isFromHLO);
        HypervisorDetailResource resource = hypervisorResourceAssembler.toResource(hypervisor, isFromHLO, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<HypervisorDetailResource>(resource, HttpStatus.OK);
    }

    /**
     * Returns options for a single hypervisor; the path object list holds just this id.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{hypervisorId}/options" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getHypervisorOptions(HttpServletRequest request, @PathVariable String hypervisorId, @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorManagementServerDTO hypervisor = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, HypervisorHelper.isFromHLO(requestParams));
        // The list is fixed-size and has one element, the id from the path.
        List<String> pathObjects = Arrays.asList(new String[] { hypervisorId });
        AssociatedOptionsResource resource = getAssociatedOptions(hypervisor, pathObjects, request, HypervisorHelper.getFromParam(requestParams));

        return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = { "/{hypervisorId}/vm" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVmsResource> getVms(@PathVariable String hypervisorId,
        @RequestParam(value = "filter", required = false) Filters filters,
        @RequestParam(value = "sort", required = false) Sorters sorters,
        @RequestParam(value = "embed", required = false) Embed embed,
        @RequestParam(required = false) Map<String, Object> requestParams) {
       // A non-numeric id is rejected here, before the count and fetch calls reach the catalog.
       checkHypervisorId(hypervisorId);

       BaseQueryOptions queryOptions = new BaseQueryOptions(
            requestParams,
            filters,
            sorters,
            embed
        );

        // The unprotected flag is taken out of the query options. When it is "true" it overrides
        // any state filter with "unprotected"; any other value, or none, leaves state as read from
        // the filters.
        String unprotected = queryOptions.getAndRemoveFilterValue("unprotected");
        String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
        if ("true".equals(unprotected)) {
            state = "unprotected";
        }
        String storageProfileName = queryOptions.getFilterValue("storageProfileName");
        // The total is counted once, before any paging. In the merge branch it is the loop bound,
        // and both branches hand it to the assembler as an int.
        long total = hypervisorProviderCatalog.getVirtualMachineCount(hypervisorId, filters, true, HypervisorHelper.isFromHLO(requestParams));

        // A storage profile name filter, or unprotected=true, switches to fetching every page and
        // merging the results here instead of returning a single catalog page.
        if (storageProfileName != null || "true".equals(unprotected)) {

            // These separate options, built from an empty parameter map, carry the SLA paging.
            // They reuse the caller's page size, sorters and filters.
            BaseQueryOptions slaQueryOptions = new BaseQueryOptions(
                Collections.emptyMap()
            );
            
            // The caller's start index is saved and zeroed, so every page fetched in the loop is
            // assembled with a start of 0. It is restored before the merged list is built, so
            // within this method only buildCollectionResource sees the caller's offset.
            int originalStartIndex = queryOptions.getPageStartIndex();
            queryOptions.setPageStartIndex(0);
            
            // The SLA start index is read separately from the normal start index, which is handled
            // just above.
            slaQueryOptions.setPageStartIndex(queryOptions.getSlaPageStartIndex());
            slaQueryOptions.setPageSize(queryOptions.getPageSize());
            slaQueryOptions.setSorters(queryOptions.getSorters());
            slaQueryOptions.setFilters(queryOptions.getFilters());

            Set<String> vmSet = new HashSet<String>();
            List<HypervisorVmResource> vmResourceList = new ArrayList<>();
            HypervisorVmsResource resource = null;
            // This loop walks the whole VM set rather than one page. The SLA start index advances
            // by the page size until it reaches the total counted above. With a total of 250, a
            // page size of 100 and an SLA start of 0, the catalog is called at 0, 100 and 200, and
            // the loop ends at 300.
            while (slaQueryOptions.getPageStartIndex() < total) {

                List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVirtualMachines(hypervisorId, filters, slaQueryOptions, true,
                    HypervisorHelper.isFromHLO(requestParams));
                resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, vms, queryOptions, state, (int) total);
                // A VM id already seen on an earlier page is skipped, so the first occurrence wins
                // and the merged list keeps fetch order. Because duplicates are dropped, the
                // merged list can be shorter than the total.
                for (HypervisorVmResource vmResource : resource.getElements()) {
                    if (!vmSet.contains(vmResource.getId())) {
                        vmSet.add(vmResource.getId());
                        vmResourceList.add(vmResource);
                    }
                }
                slaQueryOptions.setPageStartIndex(slaQueryOptions.getPageStartIndex() + slaQueryOptions.getPageSize());
            }
            queryOptions.setPageStartIndex(originalStartIndex);
            // The links come from the page assembled last in the loop.
            CollectionResource<HypervisorVmResource> cRes = ResourceUtility.buildCollectionResource(vmResourceList,
                (HypervisorVmsResourceLinks) resource.getLinks(), queryOptions, HypervisorController.class);
            HypervisorVmsResource result = new HypervisorVmsResource(cRes);

            return new ResponseEntity<HypervisorVmsResource>(result, HttpStatus.OK);
        }
        else {
            // In this branch the catalog applies the caller's paging and sorting itself.
            List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVirtualMachines(hypervisorId, filters, queryOptions, true,
                HypervisorHelper.isFromHLO(requestParams));

            // Start, size and sorters are cleared only after the fetch has used them. The
            // assembler then gets zeroed paging and no sorters, together with the fetched page and
            // the full total.
            queryOptions.setPageStartIndex(0);
            queryOptions.setPageSize(0);
            queryOptions.setSorters(null);

            HypervisorVmsResource resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, vms, queryOptions, state, (int) total);
            return new ResponseEntity<HypervisorVmsResource>(resource, HttpStatus.OK);
        }
    }

}
