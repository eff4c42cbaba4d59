package com.seldevel.ecx.api.hypervisor.controller;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResource;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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

@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorCatalogController.class);

	/**
	 * Every endpoint reads its data through this catalog. The assemblers only turn the returned
	 * DTOs into resources.
	 */
	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;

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

	/*******************************************************************************************************************
	 * Single object methods
	 * *****************************************************************************************************************
	 */

	/**
	 * Returns a single virtual machine of the given hypervisor.
	 * 
	 * @param hypervisorId
	 * @param vmId
	 * @param filters : Optional
	 * @param sorters : Optional
	 * @param embed : Optional
	 * @param requestParams
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorVmResource> getVm(@PathVariable final String hypervisorId, @PathVariable final String vmId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		// Spring fills requestParams with every query parameter, so it also carries from, filter,
		// sort and embed. HypervisorHelper reads both the boolean passed to the catalog and the
		// value passed to the assemblers from this one map. The id check runs before any catalog
		// call.
		checkHypervisorId(hypervisorId);
		HypervisorVmResource resource = null;
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorVirtualMachineDTO vm = hypervisorProviderCatalog.getVirtualMachine(hypervisorId, vmId, HypervisorHelper.isFromHLO(requestParams));
		// Only MetadataPathMissingException is caught. It is logged and resource stays null, so
		// the response is still 200 OK with an empty body. Any other exception from the catalog or
		// the assembler leaves this method.
		try {
			// The config info is read from the same DTO and passed as its own argument, so vm must
			// be non-null by this point.
			resource = hypervisorVmResourceAssembler.toResource(hypervisorId, vm, vm.getConfigInfo(), HypervisorHelper.getFromParam(requestParams), false, queryOptions);
		} catch (MetadataPathMissingException e) {
			logger.error(e.getMessage(), e);
		}
		return new ResponseEntity<HypervisorVmResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns the associated options for one VM. The DTO is looked up first so the options are
	 * built against the real object rather than only the ids.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getVmOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String vmId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorVirtualMachineDTO vm = hypervisorProviderCatalog.getVirtualMachine(hypervisorId, vmId, HypervisorHelper.isFromHLO(requestParams));
		// The list repeats the URL segments ahead of "/options" in order: hypervisor id, the
		// literal type name, then the object id. The other options endpoints build it the same way
		// with their own type name. Arrays.asList returns a fixed-size list.
		List<String> pathObjects = Arrays.asList(hypervisorId, "vm", vmId);
		AssociatedOptionsResource resource = getAssociatedOptions(vm, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorHostsResource> getHosts(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The same filters go to the catalog and into queryOptions, so the assembler sees exactly
		// what the provider was asked for.
		Collection<HypervisorHostDTO> hosts = hypervisorProviderCatalog.getHosts(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
		HypervisorHostsResource resource = hypervisorHostsResourceAssembler.toResource(hypervisorId, hosts, queryOptions);
		return new ResponseEntity<HypervisorHostsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorHostResource> getHost(@PathVariable final String hypervisorId, @PathVariable final String hostId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorHostDTO host = hypervisorProviderCatalog.getHost(hypervisorId, hostId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorHostResource resource = hypervisorHostResourceAssembler.toResource(hypervisorId, host, HypervisorHelper.getFromParam(requestParams), false) ;
		return new ResponseEntity<HypervisorHostResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getHostOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String hostId, @RequestParam(required = false) final Map<String, Object> requestParams) {

		HypervisorHostDTO host = hypervisorProviderCatalog.getHost(hypervisorId, hostId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "host", hostId);
		AssociatedOptionsResource resource = getAssociatedOptions(host, pathObjects, request, HypervisorHelper.getFromParam(requestParams));

		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorFoldersResource> getFolders(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		// queryOptions is built from the filters before "unprotected" is removed, so it still
		// holds that filter. Only the provider call below gets the reduced set.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Extract the unprotected filter and remove it from the filters passed to the hypervisor provider.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		// The value has to be read before this line, because filters is replaced by the copy
		// without "unprotected". Swapping the two lines would always yield null.
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		Collection<HypervisorFolderDTO> folders = hypervisorProviderCatalog.getFolders(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
		// Only the exact string "true" turns the flag on. A missing filter gives null, which
		// compares false, and so do other spellings such as "TRUE".
		HypervisorFoldersResource resource = hypervisorFoldersResourceAssembler.toResource(hypervisorId, folders, queryOptions, "true".equals(unprotected));
		return new ResponseEntity<HypervisorFoldersResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorFolderResource> getFolder(@PathVariable final String hypervisorId, @PathVariable final String folderId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorFolderDTO folder = hypervisorProviderCatalog.getFolder(hypervisorId, folderId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorFolderResource resource = hypervisorFolderResourceAssembler.toResource(hypervisorId, folder, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<HypervisorFolderResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getFolderOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String folderId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorFolderDTO folder = hypervisorProviderCatalog.getFolder(hypervisorId, folderId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "folder", folderId);
		AssociatedOptionsResource resource = getAssociatedOptions(folder, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorDatacentersResource> getDatacenters(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		// As in getFolders, queryOptions keeps the original filters, including "unprotected".
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Extract the unprotected filter and remove it from the filters passed to the hypervisor provider.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		// Read before removal for the same reason as in getFolders.
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		List<HypervisorVirtualDatacenterDTO> datacenters = hypervisorProviderCatalog.getDatacenters(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
		// The flag is on only for the exact value "true".
		HypervisorDatacentersResource resource = hypervisorDatacentersResourceAssembler.toResource(hypervisorId, datacenters, queryOptions, "true".equals(unprotected));
		return new ResponseEntity<HypervisorDatacentersResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{datacenterId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorDatacenterResource> getDatacenter(@PathVariable final String hypervisorId, @PathVariable final String datacenterId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorVirtualDatacenterDTO datacenter = hypervisorProviderCatalog.getDatacenter(hypervisorId, datacenterId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorDatacenterResource resource = hypervisorDatacenterResourceAssembler.toResource(hypervisorId, datacenter, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<HypervisorDatacenterResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{datacenterId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getDatacenterOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String datacenterId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		HypervisorVirtualDatacenterDTO datacenter = hypervisorProviderCatalog.getDatacenter(hypervisorId, datacenterId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "datacenter", datacenterId);
		AssociatedOptionsResource resource = getAssociatedOptions(datacenter, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/network", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworksResource> getNetworks(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// A null result is the only signal to fall back to the provider. An empty collection
		// counts as an answer and is returned as is. In the fallback the host id is null, which
		// asks for networks across the whole hypervisor.
		Collection<HypervisorNetworkDTO> networks = getNetworksFromCluster(hypervisorId, filters);
		if (networks == null){
			networks = hypervisorProviderCatalog.getNetworks(hypervisorId, null, filters, HypervisorHelper.isFromHLO(requestParams));
		}
		// A null host id marks a hypervisor-wide listing. getNetworksByHost passes its hostId here
		// instead.
		HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(hypervisorId, null, networks, queryOptions);
		return new ResponseEntity<HypervisorNetworksResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/network", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworksResource> getNetworksByHost(@PathVariable final String hypervisorId, @PathVariable final String hostId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		Collection<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getNetworks(hypervisorId, hostId, filters, HypervisorHelper.isFromHLO(requestParams));
		// The host id goes to both the catalog query and the assembler, so the listing is limited
		// to that host.
		HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(hypervisorId, hostId, networks, queryOptions);
		return new ResponseEntity<HypervisorNetworksResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/network/{networkId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworkResource> getNetworkByHost(@PathVariable final String hypervisorId, @PathVariable final String hostId,
			@PathVariable final String networkId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);

		// The network is looked up by hypervisorId and networkId alone. hostId is used only when
		// building the resource below.
		HypervisorNetworkDTO network = hypervisorProviderCatalog.getNetwork(hypervisorId, networkId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorNetworkResource resource = hypervisorNetworkResourceAssembler.toResource(hypervisorId, hostId, network, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorNetworkResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/network/{networkId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworkResource> getNetwork(@PathVariable final String hypervisorId, @PathVariable final String networkId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorNetworkDTO network = hypervisorProviderCatalog.getNetwork(hypervisorId, networkId, HypervisorHelper.isFromHLO(requestParams));
		// A null host id here builds the resource outside any host, whereas getNetworkByHost
		// passes its hostId.
		HypervisorNetworkResource resource = hypervisorNetworkResourceAssembler.toResource(hypervisorId, null, network, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorNetworkResource>(resource, HttpStatus.OK);
	}

	/*******************************************************************************************************************
	 * Sub-resources methods
	 * ********************************************************************************************************
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/snapshot", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorSnapshotsResource> getSnapshots(@PathVariable final String hypervisorId, @PathVariable final String vmId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Snapshots are listed for the single VM in the path, and the filters go to the catalog as
		// received.
		Collection<HypervisorVirtualMachineSnapshotDTO> snaps = hypervisorProviderCatalog.getSnapshots(hypervisorId, vmId, filters,
				HypervisorHelper.isFromHLO(requestParams));
		HypervisorSnapshotsResource resource = hypervisorSnapshotsResourceAssembler.toResource(hypervisorId, vmId, snaps, queryOptions);
		return new ResponseEntity<HypervisorSnapshotsResource>(resource, HttpStatus.OK);
	}
}
