package com.seldevel.ecx.api.hypervisor.controller;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDiskResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDisksResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfoResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfoResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfosResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfosResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalogImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {
    
    // Providers
    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;
    
    // Assemblers
    @Autowired
    private HypervisorSDisksResourceAssembler hypervisorSDisksResourceAssembler;
    @Autowired
    private HypervisorSDiskResourceAssembler hypervisorSDiskResourceAssembler;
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
    
    /**
     * This matches only a POST that carries action=inventory and also a from parameter of any
     * value. A POST to the same path missing either one is not routed here. The session header is
     * required by default, so a request without it fails binding before the method body runs.
     */
    @RequestMapping(
    		method = RequestMethod.POST,
            value = "/{hypervisorId}",
            params = { "action=inventory", "from" },
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<Void> catalogHypervisor(
            @PathVariable String hypervisorId, 
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The id is checked before any lookup is made or any cataloguing job is started.
        checkHypervisorId(hypervisorId);
        // This is read from the same map that Spring fills with every query parameter of the
        // request, from and action included.
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);
        HypervisorManagementServerDTO hypervisor = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, isFromHLO);
        // The cataloguing job gets the caller's session id from the header. Nothing it returns is
        // read, and the reply is always an empty 204.
        AddToCatJob.catalogNode(hypervisor.getHypervisor(), sessionId);
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }
    
    /**
     * Every GET below declares params = "from". A request without a from parameter, whatever its
     * value, does not reach these handlers.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/sdisk",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorSDisksResource> getSDisks(
            @PathVariable String hypervisorId,
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        
        checkHypervisorId(hypervisorId);
        // The provider below sees only the filters. Sort and embed reach the assembler alone,
        // through queryOptions, together with the filters and the raw parameter map.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // The filters object can be null when no filter parameter is sent, and it is passed on as
        // it is.
        Collection<HypervisorScsiDiskDTO> sdisks = hypervisorProviderCatalog.getScsiDisks(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorSDisksResource resource = hypervisorSDisksResourceAssembler.toResource(hypervisorId, sdisks, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/sdisk/{sdiskId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorSDiskResource> getSDisk(
            @PathVariable String hypervisorId, 
            @PathVariable String sdiskId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        // Single-object lookups take no query options. The assembler gets only the raw from value,
        // read from the same parameter map as the flag above.
        HypervisorScsiDiskDTO sdisk = hypervisorProviderCatalog.getScsiDisk(hypervisorId, sdiskId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorSDiskResource resource = hypervisorSDiskResourceAssembler
            .toResource(hypervisorId, sdisk, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmgroup",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmGroupsResource> getVmGroups(
            @PathVariable String hypervisorId, 
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        // This is the same split as the sdisk list: filters go to the provider, while sort and
        // embed only reach the assembler.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        List<HypervisorVirtualMachineGroupDTO> vmgroups = 
            hypervisorProviderCatalog.getVirtualMachineGroups(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmGroupsResource resource = 
            hypervisorVmGroupsResourceAssembler.toResource(hypervisorId, vmgroups, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmgroup/{vmgroupId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmGroupResource> getVmGroup(
            @PathVariable String hypervisorId, 
            @PathVariable String vmgroupId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineGroupDTO vmgroup = 
            hypervisorProviderCatalog.getVirtualMachineGroup(hypervisorId, vmgroupId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmGroupResource resource = hypervisorVmGroupResourceAssembler
            .toResource(hypervisorId, vmgroup, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmgroup/{vmgroupId}/options",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<AssociatedOptionsResource> getVmGroupOptions(
            HttpServletRequest request,
            @PathVariable String hypervisorId, 
            @PathVariable String vmgroupId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineGroupDTO vmgroup = 
            hypervisorProviderCatalog.getVirtualMachineGroup(hypervisorId, vmgroupId, HypervisorHelper.isFromHLO(requestParams));
        // These are the path segments under the mapping, in URL order. For /h1/vmgroup/g7/options
        // this is ["h1", "vmgroup", "g7"]. Arrays.asList gives a fixed-size list, so nothing can
        // be added to it or removed from it.
        List<String> pathObjects = Arrays.asList(hypervisorId, "vmgroup", vmgroupId);
        // The group is looked up first, so the options are built from the resolved object together
        // with the path, not from the ids alone.
        AssociatedOptionsResource resource = getAssociatedOptions(vmgroup, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmconfiginfo",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmConfigInfosResource> getVmConfigInfos(
            @PathVariable String hypervisorId, 
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        // This is the same split as the sdisk list: filters go to the provider, while sort and
        // embed only reach the assembler.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorVirtualMachineConfigInfoDTO> vmconfiginfos = 
            hypervisorProviderCatalog.getVirtualMachineConfigInfos(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmConfigInfosResource resource = 
            hypervisorVmConfigInfosResourceAssembler.toResource(hypervisorId, vmconfiginfos, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmconfiginfo/{vmconfiginfoId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmConfigInfoResource> getVmConfigInfo(
            @PathVariable String hypervisorId, 
            @PathVariable String vmconfiginfoId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineConfigInfoDTO vmconfiginfo = 
            hypervisorProviderCatalog.getVirtualMachineConfigInfo(hypervisorId, vmconfiginfoId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmConfigInfoResource resource = hypervisorVmConfigInfoResourceAssembler.toResource(
            hypervisorId, vmconfiginfo, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/cluster",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorClustersResource> getClusters(
            @PathVariable String hypervisorId, 
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        // This is the same split as the sdisk list: filters go to the provider, while sort and
        // embed only reach the assembler.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorClusterDTO> clusters = hypervisorProviderCatalog.getClusters(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorClustersResource resource = hypervisorClustersResourceAssembler.toResource(hypervisorId, clusters, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/cluster/{clusterId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorClusterResource> getCluster(
            @PathVariable String hypervisorId, 
            @PathVariable String clusterId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorClusterDTO cluster = hypervisorProviderCatalog.getCluster(hypervisorId, clusterId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorClusterResource resource = hypervisorClusterResourceAssembler
            .toResource(hypervisorId, cluster, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<HypervisorClusterResource>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/cluster/{clusterId}/options",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<AssociatedOptionsResource> getClusterOptions(
            HttpServletRequest request,
            @PathVariable String hypervisorId, 
            @PathVariable String clusterId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        HypervisorClusterDTO cluster = hypervisorProviderCatalog.getCluster(hypervisorId, clusterId, HypervisorHelper.isFromHLO(requestParams));
        // This follows the same layout as the vmgroup options. For /h1/cluster/c3/options the list
        // is ["h1", "cluster", "c3"].
        List<String> pathObjects = Arrays.asList(hypervisorId, "cluster", clusterId);
        AssociatedOptionsResource resource = getAssociatedOptions(cluster, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/tagcontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorTagContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	checkHypervisorId(hypervisorId);
        // The sdisk, vmgroup, vmconfiginfo and cluster lists give the provider only the filters.
        // The content endpoints hand it the whole queryOptions, so it sees sort and embed as well.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = 
			hypervisorProviderCatalog.getTagContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		// The objects and the total are read from one result object that the provider returns.
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// The total comes from the provider and is not counted from contents. The assembler
		// therefore receives a number that is set apart from how many objects this list holds.
		int size = hypervisorContents.getSize();
		// The content kind string is the same as this endpoint's path segment. The two nulls are
		// passed unchanged to every content endpoint.
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "tagcontent", contents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/vmcontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorVmContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	checkHypervisorId(hypervisorId);
        // As with tagcontent, the provider receives the full queryOptions and not just the
        // filters.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = 
				hypervisorProviderCatalog.getVmContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		// The total is taken from the provider result and is not computed from filteredContents.
		int size = contentObj.getSize();
		// Here the content kind is vmcontent, the same as the mapped path segment.
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "vmcontent", filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/storagecontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorStorageContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The provider receives the full queryOptions, as in the other content endpoints.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// The total is taken from the provider result and is not computed from contents.
		int size = hypervisorContents.getSize();
		// Here the content kind is storagecontent, the same as the mapped path segment.
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "storagecontent", contents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/hostcontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorHostContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	checkHypervisorId(hypervisorId);
        // The provider receives the full queryOptions, as in the other content endpoints.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = 
				hypervisorProviderCatalog.getHostContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		// The total is taken from the provider result and is not computed from filteredContents.
		int size = contentObj.getSize();
		// Here the content kind is hostcontent, the same as the mapped path segment.
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "hostcontent", filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }

}
