package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalogImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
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
 * Request handlers that return hypervisor catalog contents and networks for
 * datacenters, hosts, folders, virtual machines and VM groups.
 */
@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {

    /**
     * Field-injected by Spring. Calls go through the interface, but the results are typed as
     * HypervisorProviderCatalogImpl.HypervisorContents, so this controller also depends on the
     * implementation class for that nested type.
     */
    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    /**
     * Used only by the network handler; every other handler builds its response with the contents
     * assembler below.
     */
    @Autowired
    private HypervisorNetworksResourceAssembler hypervisorNetworksResourceAssembler;

    /**
     * Shared by all contents handlers. Each passes a parent kind and a content kind as strings
     * that repeat the segments of its own request path.
     */
    @Autowired
    private HypervisorContentsResourceAssembler hypervisorContentsResourceAssembler;


    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code hostId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/host/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param hostId       unique host ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/host/{hostId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getHostVmContents(@PathVariable String hypervisorId,
                                                                    @PathVariable String hostId,
                                                                    @RequestParam(value = "filter", required = false) Filters filters,
                                                                    @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                    @RequestParam(value = "embed", required = false) Embed embed,
                                                                    @RequestParam(required = false) Map<String, Object> requestParams) {
        // Every handler in this class maps with params = "from", so a request without a from
        // parameter never reaches it. Keep this check first: it is the only step that looks at
        // hypervisorId before the ID is handed to the catalog.
        checkHypervisorId(hypervisorId);
        // The unnamed @RequestParam map receives every query parameter of the request, including
        // from and the raw filter, sort and embed values. The same queryOptions instance goes to
        // both the catalog and the assembler, so both see the same window and filters.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // isFromHLO reads the same raw parameter map as the query options, and its flag is
        // forwarded to the catalog unchanged.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByHost(hypervisorId, hostId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// The total comes from the catalog result's getSize(), not from contents.size(). The
		// assembler receives both the list and this count.
		int total = hypervisorContents.getSize();		
        // "host" and "vmcontent" repeat this method's path segments. A change to the mapping path
        // needs the same change here.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "host", hostId, "vmcontent",
                contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of storage contents from {@code hypervisorId}, {@code hostId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/host/4/storagecontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param hostId       unique host ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/host/{hostId}/storagecontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getHostStorageContents(@PathVariable String hypervisorId,
                                                                         @PathVariable String hostId,
                                                                         @RequestParam(value = "filter", required = false) Filters filters,
                                                                         @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                         @RequestParam(value = "embed", required = false) Embed embed,
                                                                         @RequestParam(required = false) Map<String, Object> requestParams) {
        // Same flow as the host VM handler, but with the storage lookup for the host.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContentsByHost(hypervisorId, hostId, queryOptions,
                HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
        // Named size here, but it holds the same catalog-reported count that other handlers call
        // total.
        int size = hypervisorContents.getSize();
        // "host" and "storagecontent" must stay in step with this method's mapped path.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "host", hostId, "storagecontent",
                contents, queryOptions, size);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of tag contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/tagcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/folder/{folderId}/tagcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getFolderTagContents(@PathVariable String hypervisorId,
                                                                       @PathVariable String folderId,
                                                                       @RequestParam(value = "filter", required = false) Filters filters,
                                                                       @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                       @RequestParam(value = "embed", required = false) Embed embed,
                                                                       @RequestParam(required = false) Map<String, Object> requestParams) {
        // Folder-scoped tag lookup. The checks, options and HLO flag are built exactly as in the
        // host handlers.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByFolder(hypervisorId, folderId, queryOptions, HypervisorHelper.isFromHLO(requestParams));      
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// Count reported by the catalog, passed separately from the object list.
		int total = hypervisorContents.getSize();
        // "folder" and "tagcontent" mirror the path segments of this mapping.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId,
                "tagcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/folder/{folderId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getFolderVmContents(@PathVariable String hypervisorId,
                                                                      @PathVariable String folderId,
                                                                      @RequestParam(value = "filter", required = false) Filters filters,
                                                                      @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                      @RequestParam(value = "embed", required = false) Embed embed,
                                                                      @RequestParam(required = false) Map<String, Object> requestParams) {
        // Folder-scoped VM lookup, following the same check, options and catalog order as the
        // other contents handlers.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByFolder(hypervisorId, folderId, queryOptions,
                HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
        int total = hypervisorContents.getSize();        
        // "folder" and "vmcontent" mirror this mapping's path, and total is the catalog's count
        // rather than the list length.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId, "vmcontent",
                contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of storage contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/storagecontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
	@RequestMapping(value = "/{hypervisorId}/folder/{folderId}/storagecontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getFolderStorageContents(@PathVariable String hypervisorId,
			@PathVariable String folderId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Folder-scoped storage lookup. The same queryOptions instance is used for the catalog
		// call and the assembler.
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContentsByFolder(hypervisorId,
				folderId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();		
		// "folder" and "storagecontent" must match the mapped path segments.
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId,
				"storagecontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}

    /**
     * Retrieves list of host contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/hostcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/folder/{folderId}/hostcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getFolderHostContents(@PathVariable String hypervisorId,
                                                                        @PathVariable String folderId,
                                                                        @RequestParam(value = "filter", required = false) Filters filters,
                                                                        @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                        @RequestParam(value = "embed", required = false) Embed embed,
                                                                        @RequestParam(required = false) Map<String, Object> requestParams) {
        // Folder-scoped host lookup, using the same check-then-query order as the other handlers.
        checkHypervisorId(hypervisorId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByFolder(hypervisorId, folderId, queryOptions,
        		HypervisorHelper.isFromHLO(requestParams));
        // Despite the name, no filtering happens in this method. This is the catalog's object list
        // as returned; filters reach the catalog only through queryOptions.
        List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		// Catalog-reported count, not filteredContents.size().
		int size = contentObj.getSize();       
        // "folder" and "hostcontent" mirror this mapping's path.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId, "hostcontent",
                filteredContents, queryOptions, size);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of tag contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/tagcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/tagcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getDatacenterTagContents(@PathVariable String hypervisorId,
                                                                           @PathVariable String datacenterId,
                                                                           @RequestParam(value = "filter", required = false) Filters filters,
                                                                           @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                           @RequestParam(value = "embed", required = false) Embed embed,
                                                                           @RequestParam(required = false) Map<String, Object> requestParams) {
        // Datacenter-scoped tag lookup, following the same order as the folder tag handler.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByDatacenter(hypervisorId, datacenterId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();        
        // "datacenter" and "tagcontent" mirror this mapping's path, and total is the catalog's
        // count.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter", datacenterId,
                "tagcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getDatacenterVmContents(@PathVariable String hypervisorId,
                                                                          @PathVariable String datacenterId,
                                                                          @RequestParam(value = "filter", required = false) Filters filters,
                                                                          @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                          @RequestParam(value = "embed", required = false) Embed embed,
                                                                          @RequestParam(required = false) Map<String, Object> requestParams) {
        // Datacenter-scoped VM lookup, using the same flow as the host and folder VM handlers.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByDatacenter(hypervisorId, datacenterId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();        
        // "datacenter" and "vmcontent" must stay in step with the mapped path.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter", datacenterId,
                "vmcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of storage contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/storagecontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
	@RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/storagecontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getDatacenterStorageContents(@PathVariable String hypervisorId,
			@PathVariable String datacenterId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Datacenter-scoped storage lookup. queryOptions is shared between the catalog call and
		// the assembler.
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContentsByDatacenter(hypervisorId,
				datacenterId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();
		// "datacenter" and "storagecontent" mirror this mapping's path, and size is the catalog's
		// count.
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter",
				datacenterId, "storagecontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}

    /**
     * Retrieves list of host contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/hostcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/hostcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getDatacenterHostContents(@PathVariable String hypervisorId,
                                                                            @PathVariable String datacenterId,
                                                                            @RequestParam(value = "filter", required = false) Filters filters,
                                                                            @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                            @RequestParam(value = "embed", required = false) Embed embed,
                                                                            @RequestParam(required = false) Map<String, Object> requestParams) {
        // Datacenter-scoped host lookup, using the same flow as the folder host handler.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByDatacenter(hypervisorId, datacenterId, queryOptions,
        		HypervisorHelper.isFromHLO(requestParams));
        // The catalog's object list as returned. The name aside, nothing is filtered here.
        List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();        
        // "datacenter" and "hostcontent" mirror this mapping's path, and size is the catalog's
        // count rather than the list length.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter", datacenterId,
                "hostcontent", filteredContents, queryOptions, size);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of networks from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/network?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/network", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorNetworksResource> getNetworksByDatacenter(@PathVariable String hypervisorId,
                                                                          @PathVariable String datacenterId,
                                                                          @RequestParam(value = "filter", required = false) Filters filters,
                                                                          @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                          @RequestParam(value = "embed", required = false) Embed embed,
                                                                          @RequestParam(required = false) Map<String, Object> requestParams) {
        // Unlike the contents handlers, this one does not hand queryOptions to the catalog. Only
        // the raw filters go to getNetworks, while sort, embed and the from window reach only the
        // assembler.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Argument order matters here: datacenterId goes in the third position, after a null, and
        // the parsed filters follow it.
        Collection<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getNetworks(hypervisorId, null, datacenterId, 
        		filters, HypervisorHelper.isFromHLO(requestParams));
        // No total is passed to this assembler. It works from the networks collection and
        // queryOptions alone, and it takes null in its second position.
        HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(hypervisorId, null, networks, queryOptions);
        return new ResponseEntity<HypervisorNetworksResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code vmId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/vm/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param vmId         unique vm ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/vm/{vmId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getVmVmContents(@PathVariable String hypervisorId,
                                                                  @PathVariable String vmId,
                                                                  @RequestParam(value = "filter", required = false) Filters filters,
                                                                  @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                  @RequestParam(value = "embed", required = false) Embed embed,
                                                                  @RequestParam(required = false) Map<String, Object> requestParams) {
        // This handler does not use a HypervisorContents result. It merges two separate catalog
        // lookups itself.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // A fresh list is needed because two catalog results are concatenated. Calling addAll on
        // the first returned collection could fail if that collection is unmodifiable.
        List<HypervisorObjectDTO> contents = new ArrayList<>();
        // Virtual disks are added first and attachments second, and that is the order the
        // assembler receives. Neither lookup gets queryOptions; it reaches only the assembler.
        contents.addAll(hypervisorProviderCatalog.getVirtualDisks(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
        contents.addAll(hypervisorProviderCatalog.getAttachments(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "vm", vmId, "vmcontent",
                contents, queryOptions, 0);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of tag contents from {@code hypervisorId}, {@code vmId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/vm/4/tagcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param vmId         unique vm ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/vm/{vmId}/tagcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getVmTagContents(@PathVariable String hypervisorId,
                                                                   @PathVariable String vmId,
                                                                   @RequestParam(value = "filter", required = false) Filters filters,
                                                                   @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                   @RequestParam(value = "embed", required = false) Embed embed,
                                                                   @RequestParam(required = false) Map<String, Object> requestParams) {
        // Same check-then-query order as the other handlers, but only the virtual disks lookup is
        // made here.
        checkHypervisorId(hypervisorId);
        // queryOptions is built only for the assembler. The catalog call below takes null in its
        // third position.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Built as a fresh list, the same way as in the VM content handler.
        List<HypervisorObjectDTO> contents = new ArrayList<>();
        contents.addAll(hypervisorProviderCatalog.getVirtualDisks(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "vm", vmId, "tagcontent",
                contents, queryOptions, 0);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code vmGroupId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/vmgroup/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param vmGroupId    unique vmGroup ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/vmgroup/{vmGroupId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getVmGroupVmContents(@PathVariable String hypervisorId,
                                                                       @PathVariable String vmGroupId,
                                                                       @RequestParam(value = "filter", required = false) Filters filters,
                                                                       @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                       @RequestParam(value = "embed", required = false) Embed embed,
                                                                       @RequestParam(required = false) Map<String, Object> requestParams) {
        // VM-group-scoped lookup, following the same check, options and catalog order as the other
        // contents handlers.
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByVmGroup(hypervisorId, vmGroupId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));	
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// Count reported by the catalog, passed to the assembler separately from the object list.
		int total = hypervisorContents.getSize();
        // "vmgroup" and "vmcontent" must stay in step with this method's mapped path.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "vmgroup", vmGroupId,
                "vmcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

}
