package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorCommonResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.DeleteFromCatalogResource;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorCatalogDataProvider;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalogImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URL;
import java.util.ArrayList;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {

	@Autowired
	private HypervisorCommonResourceAssembler hypervisorCommonResourceAssembler;
	
	@Autowired 
	private HypervisorProviderCatalog hypervisorProviderCatalog;
	
	@Autowired
	private HypervisorFoldersResourceAssembler hypervisorFoldersResourceAssembler;
	
	@Autowired
	private HypervisorContentsResourceAssembler hypervisorContentsResourceAssembler;
	
	@Autowired
	private RelatedObjectsCache relatedObjectsCache;
	
	@Autowired
	private HypervisorResourceAssociationManager hypervisorResourceAssociation;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;

	/**
	 * Holds the catalog data provider for the delete endpoints. It is reassigned on each delete
	 * request and read by deleteVolumeAndVmOnVsnapServer.
	 */
	private HypervisorCatalogDataProvider recoveryCatalogProvider;
	
	@Autowired
	private HypervisorClientFactory clientFactory;

	/**
	 * Spring maps this only when a "from" query parameter is present. The untyped map receives
	 * every query parameter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/folder", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorFoldersResource> getFoldersByAttachedTag(@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		// Built from the filters as received, so the options still include any "unprotected"
		// filter.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Only the exact string "true" turns on the unprotected flag. "TRUE", an empty value or a
		// missing filter all count as false.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		
		List<HypervisorFolderDTO> folders = hypervisorProviderCatalog.getObjectsByAttachedTag(hypervisorId, 
				"folder", tagId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorFoldersResource resource = hypervisorFoldersResourceAssembler.toResource(hypervisorId, 
				"tag", tagId, folders, queryOptions, 
				"true".equals(unprotected));
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster/{clusterId}/tagcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getClusterTagContents(@PathVariable String hypervisorId, 
			@PathVariable String clusterId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Tag content and host content for a cluster come from the same catalog call. They differ
		// only in the "tagcontent" label handed to the assembler.
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByCluster(hypervisorId, clusterId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		// The size comes from the catalog result and is passed to the assembler along with the
		// objects.
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"cluster", clusterId, "tagcontent", filteredContents, 
				queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster/{clusterId}/hostcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getClusterHostContents(@PathVariable String hypervisorId, 
			@PathVariable String clusterId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByCluster(hypervisorId, clusterId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"cluster", clusterId, "hostcontent", filteredContents, 
				queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/tagcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getHostTagContents(@PathVariable String hypervisorId, 
			@PathVariable String hostId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Same catalog call as getHostHostContents. Only the "tagcontent" label passed to the
		// assembler differs.
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByHost(hypervisorId, hostId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"host", hostId, "tagcontent",
				filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/hostcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getHostHostContents(@PathVariable String hypervisorId, 
			@PathVariable String hostId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByHost(hypervisorId, hostId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"host", hostId, "hostcontent", 
				filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/hostcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getVmHostContents(@PathVariable String hypervisorId, 
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Copied into a list of the base DTO type, which the contents assembler accepts.
		List<HypervisorObjectDTO> contents = new ArrayList<>();
		contents.addAll(hypervisorProviderCatalog.getVirtualDisks(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"vm", vmId, "hostcontent", 
				contents, queryOptions, 0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Removes all catalog metadata for the VM. Storage is not touched, unlike the per-version
	 * delete.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/vm/{vmId}", params = "action=deletefromcatalog", produces = "application/json;charset=UTF-8")
	public HttpEntity<DeleteFromCatalogResource> deleteRecoveryCatalogVm(@PathVariable String hypervisorId,
			@PathVariable String vmId, 
			@RequestParam(required = false) Map<String, Object> requestParams) throws Exception {
		checkHypervisorId(hypervisorId);
		recoveryCatalogProvider = hypervisorProviderCatalog.getCatalogDataProvider();
		recoveryCatalogProvider.deleteVmMetaData(vmId);
		DeleteFromCatalogResource resource = new DeleteFromCatalogResource(vmId, hypervisorId);
		return new ResponseEntity<>(resource, HttpStatus.OK);
		
	}
	
	/**
	 * Deletes one VM version identified by sessionid. Storage cleanup is attempted first, then the
	 * catalog metadata for that session is deleted.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/vm/{vmId}", params = "action=deleteversionfromcatalog", produces = "application/json;charset=UTF-8")
	public HttpEntity<DeleteFromCatalogResource> deleteRecoveryCatalogVmVersion(@PathVariable String hypervisorId,
			@PathVariable String vmId, 
			@RequestParam(required = false) Map<String, Object> requestParams, 
			@RequestParam(required = true) String sessionid) throws Exception {
		checkHypervisorId(hypervisorId);
		// Storage cleanup reads this session's VM record through the catalog provider, so it runs
		// before that version's metadata is deleted below. Cleanup failures are swallowed, so the
		// catalog entry is removed either way.
		deleteVolumeAndVmOnVsnapServer(vmId,sessionid);
		recoveryCatalogProvider = hypervisorProviderCatalog.getCatalogDataProvider();
		recoveryCatalogProvider.deleteVmVersionMetaData(vmId, sessionid);
		DeleteFromCatalogResource resource = new DeleteFromCatalogResource(vmId, hypervisorId, sessionid);
		return new ResponseEntity<>(resource, HttpStatus.OK);
		
	}

	/**
	 * Resolves association options using the related objects cached for the object's provider
	 * node, with the server URL taken from the incoming request.
	 */
	private AssociatedOptionsResource getAssociatedOptions(HypervisorObjectDTO objectDTO, List<String> pathObjects, HttpServletRequest request, String fromParam) {
		URL serverUrl = HttpUtil.getServerURL(request);
		ResolvedOptions options = hypervisorResourceAssociation.resolveOptions(
				objectDTO, relatedObjectsCache.getRelatedObjectMap(objectDTO.getProviderNodeId()), serverUrl);
		AssociatedOptionsResource resource = hypervisorCommonResourceAssembler.toResource(pathObjects, options, fromParam);
		return resource;
	}
	

	/**
	 * Destroys the storage snapshot and volume behind one VM version, on a best-effort basis.
	 * Nothing is touched unless the VM's protection group is count based with a group size of
	 * exactly 1. Only the first entry of the storage snapshot array is used.
	 */
	private void deleteVolumeAndVmOnVsnapServer(String vmId, String sessionId) {
		try {
			HypervisorVirtualMachineDTO vm = recoveryCatalogProvider.getVmBasedOnSessionId(vmId, sessionId);
			// The group type compare ignores case, so "Count" also matches. A group size other
			// than 1 skips cleanup entirely.
			if (vm.getProtectionInfo().getGroupSize().longValue() == 1L && vm.getProtectionInfo().getGroupType().equalsIgnoreCase("count")){
				ProtectionInfo.StorageSnapshotInfo snapshotInfo = vm.getProtectionInfo().getStorageSnapshots()[0];
				StorageSession session = storageSessionFactory.getStorageSession(null);
				Storage storage = session.getStorage(snapshotInfo.getStorageId());
				// Every available storage server is tried in turn. A failure on one server does
				// not stop the attempt on the next.
				for (StorageServer storageServer : storage.getAvailableStorageServers()) {
					try {
						StorageVolume volume = storageServer.getVolume(snapshotInfo.getStorageVolumeId(), null);
						StorageSnapshot snapshot = volume.getSnapshot(snapshotInfo.getStorageSnapshotId());
						// The snapshot is destroyed before the volume that holds it.
						snapshot.destroy();
						volume.destroy(false, false);
					}catch (Exception e) {
						// failures on one storage server are ignored; the next one is tried
					}
				}
			}
		}catch (Exception e) {
			// cleanup is best effort; failures are ignored
		}
	}
	
	/**
	 * Collects the networks of every host in the cluster named by the first "cluster.key" filter
	 * (matched ignoring case). Returns null when there are no filters or no such filter exists, so
	 * callers must check for null rather than for an empty list.
	 */
	private Collection<HypervisorNetworkDTO> getNetworksFromCluster(String hypervisorId, Filters filters) {
		ArrayList<String> networkNames = new ArrayList<>();
		if (filters == null) {
			return null;
		}

		for (FilterWithOp fil : filters.getFilters()) {
			if (fil.getProperty().equalsIgnoreCase("cluster.key")) {

				HypervisorClient client = clientFactory.getClient(hypervisorId);
				HypervisorCluster cluster = client.getServer().getCluster(fil.getValue());
				Collection<HypervisorHost> hosts = cluster.getHosts();
				Collection<HypervisorNetworkDTO> networkDTOs = new ArrayList<>();
				for (HypervisorHost host : hosts) {
					for (HypervisorNetwork network : host.getNetworks()) {
						// De-duplicates by network name across hosts, and the first occurrence
						// wins. Example: hosts A and B both exposing "VM Network" yield one DTO,
						// built from host A's network.
						if (networkNames.contains(network.getName()))
							continue;

						HypervisorNetworkDTO dto = HypervisorNetworkDTO.from(network, client.getHypervisor(),
								client.getServer(), new HypervisorPathBuilder(null));
						networkDTOs.add(dto);
						networkNames.add(dto.getName());
					}
				}

				// Only the first matching cluster filter is used. Any later "cluster.key" filters
				// are ignored.
				return networkDTOs;
			}

		}

		return null;
	}

}
