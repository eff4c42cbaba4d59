package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorQueryParams;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResourceQuery;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySitesResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySitesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopysResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.resource.association.option.resource.OptionsAssociationResource;
import com.seldevel.ecx.resource.association.option.resource.RemoveOptionsAssociationResource;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.resource.ProfileAssociationsResource;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchRequest.ParentResourceId;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchResponse;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchResponse.ResourceCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.fasterxml.jackson.databind.JsonNode;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Hidden from the generated Swagger documentation. There is no class-level path, so each handler's
 * value is its full path under the servlet mapping, and every response is JSON in UTF-8.
 */
@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {
    private final static Logger logger = LoggerFactory.getLogger(HypervisorCatalogController.class);

    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    @Autowired
    private HypervisorVmsResourceAssembler hypervisorVmsResourceAssembler;

    @Autowired
    private HypervisorHostsResourceAssembler hypervisorHostsResourceAssembler;

    @Autowired
    private HypervisorFoldersResourceAssembler hypervisorFoldersResourceAssembler;

    @Autowired
    private HypervisorDatacentersResourceAssembler hypervisorDatacentersResourceAssembler;

    @Autowired
    private HypervisorVolumesResourceAssembler hypervisorVolumesResourceAssembler;

    @Autowired
    private HypervisorClustersResourceAssembler hypervisorClustersResourceAssembler;

    @Autowired
    private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;

    @Autowired
    private HypervisorResourceQuery hypervisorResourceQuery;

    @Autowired
    private HypervisorTagCategoriesResourceAssembler hypervisorTagCategoriesResourceAssembler;

    @Autowired
    private HypervisorTagsResourceAssembler hypervisorTagsResourceAssembler;

    @Autowired
    private RelatedObjectsCache relatedObjectsCache;

    @Autowired
    private HypervisorResourceAssociationManager hypervisorResourceAssociation;

    /**
     * The mapping has no "from" condition, unlike the search and association handlers.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/version/{versionId}/site", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<VersionCopySitesResource> getVersionCopySites(@PathVariable String hypervisorId
            , @PathVariable String versionId
            , @RequestParam(value = "filter", required = false) Filters filters
            , @RequestParam(value = "sort", required = false) Sorters sorters
            , @RequestParam(value = "embed", required = false) Embed embed
            , @RequestParam(required = false) Map<String, Object> requestParams) {

        // Runs before any catalog lookup, so an id it rejects never reaches the catalog.
        checkHypervisorId(hypervisorId);

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // The catalog lookup is keyed by versionId alone. hypervisorId only goes to the check
        // above and to the assembler.
        List<VersionCopySite> copySites = hypervisorProviderCatalog.getVersionCopySites(null, versionId);
        VersionCopySitesResource resource = versionCopySitesResourceAssembler.toResource(copySites, hypervisorId, versionId, queryOptions);

        return new ResponseEntity<VersionCopySitesResource>(resource, HttpStatus.OK);
    }

    /**
     * The params = {"from"} condition means a request without a "from" query parameter does not
     * match this handler. The /search/vm handler takes precedence over this one for the "vm" path
     * segment.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/search", params = {"from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<?> search(@RequestParam String resourceType
            , @RequestParam(required = false, defaultValue = "false") boolean caseSensitive
            , @RequestParam(value = "filter", required = false) Filters filters
            , @RequestParam(value = "sort", required = false) Sorters sorters
            , @RequestParam(value = "embed", required = false) Embed embed
            , @RequestParam(value = "includeChildStorageProfiles", required = false, defaultValue = "false") boolean isIncludeChildStorageProfiles
            , @RequestParam(required = false) Map<String, Object> requestParams
            , @RequestBody Map<String, Object> searchParams) {

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        //protected/unprotected in a seperate filter param
        String unprotected = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "unprotected");
        String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
        // Only the exact string "true" switches the state. In that case an explicit "state" filter
        // is overridden with "unprotected". Any other value, or none at all, keeps the state
        // filter as given, which may be null.
        if ("true".equals(unprotected))
            state = "unprotected";
        // requestParams holds every query parameter, including filter, sort and embed, so the HLO
        // check sees the raw request.
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);

        // The resource type is matched case-insensitively. Any value outside the eight below
        // throws HypervisorObjectNotFoundException instead of returning an empty result.
        if (resourceType.equalsIgnoreCase("vm")) {
            // Only the vm branch passes the derived state string to the catalog. The volume,
            // folder, datacenter, tag and tag category branches get only the unprotected flag.
            // Host and cluster get neither.
            List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.searchVms(searchParams, caseSensitive, isFromHLO, state);
            HypervisorVmsResource vmsResource = hypervisorVmsResourceAssembler.toResource(null, vms, queryOptions, state, isIncludeChildStorageProfiles);
            return new ResponseEntity<HypervisorVmsResource>(vmsResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("volume")) {
            List<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog.searchVolumes(searchParams, caseSensitive, isFromHLO);
            HypervisorVolumesResource volumesResource = hypervisorVolumesResourceAssembler.toResource(null, volumes, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorVolumesResource>(volumesResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("folder")) {
            List<HypervisorFolderDTO> folders = hypervisorProviderCatalog.searchFolders(searchParams, caseSensitive, isFromHLO);
            HypervisorFoldersResource foldersResource = hypervisorFoldersResourceAssembler.toResource(null, folders, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorFoldersResource>(foldersResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("host")) {
            // Host, cluster, datacenter, tag and tag category go through the generic catalog
            // search, which is keyed by a lowercase type name. vm, volume and folder have
            // dedicated search methods.
            List<HypervisorHostDTO> hosts = hypervisorProviderCatalog.search("host", searchParams, caseSensitive, isFromHLO);
            HypervisorHostsResource hostsResource = hypervisorHostsResourceAssembler.toResource(null, hosts, queryOptions);
            return new ResponseEntity<HypervisorHostsResource>(hostsResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("cluster")) {
            List<HypervisorClusterDTO> clusters = hypervisorProviderCatalog.search("cluster", searchParams, caseSensitive, isFromHLO);
            HypervisorClustersResource clustersResource = hypervisorClustersResourceAssembler.toResource(null, clusters, queryOptions);
            return new ResponseEntity<HypervisorClustersResource>(clustersResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("datacenter")) {
            List<HypervisorVirtualDatacenterDTO> datacenters = hypervisorProviderCatalog.search("datacenter", searchParams, caseSensitive, isFromHLO);
            HypervisorDatacentersResource datacentersResource = hypervisorDatacentersResourceAssembler.toResource(null, datacenters, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorDatacentersResource>(datacentersResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("tag")) {
            List<HypervisorTagDTO> tags = hypervisorProviderCatalog.search("tag", searchParams, caseSensitive, isFromHLO);
            HypervisorTagsResource tagsResource = hypervisorTagsResourceAssembler.toResource(null, null, null, tags, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorTagsResource>(tagsResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("tagcategory")) {
            List<HypervisorTagCategoryDTO> tagCategories = hypervisorProviderCatalog.search("tagcategory", searchParams, caseSensitive, isFromHLO);
            HypervisorTagCategoriesResource tagsResource = hypervisorTagCategoriesResourceAssembler.toResource(null, tagCategories, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorTagCategoriesResource>(tagsResource, HttpStatus.OK);
        } else {
            throw new HypervisorObjectNotFoundException(resourceType);
        }
    }

    /**
     * Unlike the vm branch of /search, this assembles VMs together with their disks and passes
     * isFromHLO to the assembler.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/search/vm", params = {"from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<?> searchVms(@RequestParam(required = false, defaultValue = "false") boolean caseSensitive
            , @RequestParam(required = false, defaultValue = "false") boolean includeIfDisksSelected
            , @RequestParam(value = "filter", required = false) Filters filters
            , @RequestParam(value = "sort", required = false) Sorters sorters
            , @RequestParam(value = "embed", required = false) Embed embed
            , @RequestParam(required = false) Map<String, Object> requestParams
            , @RequestBody Map<String, Object> searchParams) {

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        //protected/unprotected in a seperate filter param
        String unprotected = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "unprotected");
        String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
        if ("true".equals(unprotected))
            state = "unprotected";
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);

        List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.searchVms(searchParams, caseSensitive, isFromHLO, state);
        HypervisorVmsResource vmsResource = hypervisorVmsResourceAssembler.toResourceWithDisks(vms, queryOptions, state, isFromHLO);
        return new ResponseEntity<HypervisorVmsResource>(vmsResource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/copy", params = {"from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<?> copySearch(@RequestParam(required = false) Map<String, Object> requestParams
            , @RequestParam String resourceType
            , @RequestBody CopySearchRequest copySearchRequest) {
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        // Both time bounds are passed with the "=" operator under separate start and end property
        // names. How they turn into a range is left to getCopies.
        if (copySearchRequest.getProtectionTimeStart() != null) {
            filterWithOps.add(new FilterWithOp("protectionTimeStart", "=", copySearchRequest.getProtectionTimeStart()));
        }
        if (copySearchRequest.getProtectionTimeEnd() != null) {
            filterWithOps.add(new FilterWithOp("protectionTimeEnd", "=", copySearchRequest.getProtectionTimeEnd()));
        }

        // A null location, or a type not matched below, adds no location filter, so copies from
        // every location are searched.
        if (copySearchRequest.getLocation() != null) {
            if ("site".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("siteId", "=", copySearchRequest.getLocation().getId()));
            } else if ("cloud".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "cloud"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            } else if ("archive".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "archive"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            } else if ("repository".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "cloud"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            } else if ("tape".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "archive"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            }
        }
        // The filters and sorters are built once and reused for every resource id in the loop.
        // Each id is queried with the same criteria.
        Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));

        // newest copy first, so the first element returned is the latest copy
        Sorter[] sorter = new Sorter[1];
        sorter[0] = new Sorter();
        sorter[0].setProperty("copyTime");
        sorter[0].setDirection("DESC");
        Sorters sorters = new Sorters(sorter);

        logger.info("~~~copySearch: " + Thread.currentThread().getName());
        List<ParentResourceId> allResourceIds = copySearchRequest.getAllResourceIds();
        // Presized to the number of ids, since exactly one entry is added per id.
        List<ResourceCopy> resourceCopies = new ArrayList<>(allResourceIds.size());
        for (ParentResourceId id : allResourceIds) {
            VersionCopyResource copy = null;
            try {
                logger.info("~~~copySearchRequest.getCopies(): " + id.getResourceId());
                HttpEntity<VersionCopysResource> copyResponse = getCopies(null, resourceType, id.getResourceId(), id.getParentId(), filters, sorters, null, requestParams);
                logger.info("~~~copySearchRequest.getCopies() end: " + id.getResourceId());
                // Taking element 0 relies on the copyTime DESC sorter built above. Reversing that
                // sort would report the oldest copy instead of the newest.
                copy = copyResponse.getBody().getVersionCopys().getElements().get(0);
            } catch (Exception e) {
                // Any failure here leaves copy null, including an empty copy list, where get(0)
                // throws. The resource still gets an entry, so the response has exactly one
                // element per requested id, in request order, duplicates included.
                logger.info("~~~copySearchRequest.getCopies() ex");
            }
            ResourceCopy resourceCopy = new ResourceCopy();
            resourceCopy.setId(id.getResourceId());
            resourceCopy.setCopy(copy);
            resourceCopies.add(resourceCopy);
        }
        logger.info("~~~copySearch end: " + Thread.currentThread().getName());
        CopySearchResponse copySearchResponse = new CopySearchResponse();
        copySearchResponse.setResourceType(resourceType);
        copySearchResponse.setResourceCopies(resourceCopies);

        return new ResponseEntity<CopySearchResponse>(copySearchResponse, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/query", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<JsonNode> query(@RequestParam(required = false) Map<String, Object> requestParams
            , @RequestBody HypervisorQueryParams queryBody) {
        // Filters, sorters and embed are not read for this endpoint. The result is shaped only by
        // the query body and the raw request parameters.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
        JsonNode resource = hypervisorResourceQuery.query(queryBody, queryOptions);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
    }

    /**
     * Three POST handlers share the "/" path. They are told apart only by the action parameter,
     * and each also requires "from".
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = {"action=applyStorageProfiles", "from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public ResponseEntity<Void> applyStorageProfilesToHypervisors(@RequestBody @Valid ProfileAssociationsResource applyStorageProfiles) {
        List<AssociableResource> resourceList = applyStorageProfiles.getResources();
        List<AssociableProfile> policyList = applyStorageProfiles.getStorageProfiles();
        String subType = applyStorageProfiles.getSubtype();

        // The related-object map from the cache is read at call time, so each association sees the
        // cache as it is for this request.
        hypervisorResourceAssociation.associateStorageProfile(resourceList, policyList, subType, relatedObjectsCache.getRelatedObjectMap());

        // Returns 201 with no body. The associations are not echoed back.
        return new ResponseEntity<Void>(HttpStatus.CREATED);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/", params = {"action=applyOptions", "from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public ResponseEntity<Void> applyOptionsToHypervisors(HttpServletRequest request,
            @RequestBody @Valid OptionsAssociationResource applyOptions) {
        List<AssociableResource> resourceList = applyOptions.getResources();
        Map<String, Object> options = applyOptions.getOptions();

        // The server URL comes from the incoming request, so it reflects the host and scheme the
        // client used.
        hypervisorResourceAssociation.associateOptions(resourceList, options, relatedObjectsCache.getRelatedObjectMap(), applyOptions.getSubtype(), HttpUtil.getServerURL(request));

        return new ResponseEntity<Void>(HttpStatus.CREATED);
    }

    @PostMapping(value = "/", params = {"action=removeOptions", "from"}, consumes = { MediaType.APPLICATION_JSON_UTF8_VALUE }, produces = { MediaType.APPLICATION_JSON_UTF8_VALUE })
    public ResponseEntity<Void> removeOptions(@RequestBody @Valid RemoveOptionsAssociationResource body) {
        Collection<String> metadataPaths = body.getResourceMetadataPaths();
        hypervisorResourceAssociation.removeAllOptionsByMetadataPaths(metadataPaths);
        // Returns 204 with no body once options are removed for the given metadata paths.
        return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
    }

}
