/*
 * Serves a Spring MVC REST API over storage systems and the objects under them: servers, volumes,
 * volume snapshots, consistency groups and their snapshots, along with per-object association
 * options, a volume search and storage profile association. Each read handler packs the query
 * string, filters, sorters and embed into a BaseQueryOptions and reads the from value through
 * StorageHelper. It then fetches domain objects from StorageIndexStore and hands them to a
 * matching resource assembler that builds the JSON body. Only the storage list and single-storage
 * reads switch to StorageCatalogStore, and only when from equals catalog ignoring case. Every
 * caught StorageException is rethrown as StorageProviderException with the same message and cause.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageCatalogStore;
import com.seldevel.ecx.api.storage.domain.StorageIndexStore;
import com.seldevel.ecx.api.storage.domain.StorageSupportedObjectMapper;
import com.seldevel.ecx.api.storage.exception.StorageInvalidInputException;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupSnapshotResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupSnapshotsResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupsResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogServerResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogServersResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogSnapshotResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogSnapshotsResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogStorageResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogStoragesResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogVolumeResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogVolumesResource;
import com.seldevel.ecx.api.storage.resource.StorageCommonResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageServerResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageServersResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageVolumeResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageVolumesResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StoragesResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupsResourceAssembler;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.name.catalog.CatalogNameRepository;
import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.resource.ProfileAssociationsResource;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Every mapping lists from in params, so Spring routes a request here only when a from query
 * parameter is present. A request without it does not match these handlers at all. The handlers
 * keep no per-request state in fields; the injected stores and assemblers are shared across all
 * requests.
 */
@Controller
public class StorageIndexController {
	/**
	 * Creates a storage association repository per options or profile request; each call passes
	 * the key storage and a freshly built CatalogNameRepository.
	 */
	@Autowired
	private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;
	/**
	 * Package-private, unlike the other fields. Every options endpoint uses it to turn
	 * AssociatedOptions and the URL path segments into an AssociatedOptionsResource.
	 */
	@Autowired
	StorageCommonResourceAssembler storagecommonResourceAssembler;
	@Autowired
	private StorageResourceAssembler storageResourceAssembler;
	@Autowired
	private StoragesResourceAssembler storagesResourceAssembler;
	@Autowired
	private StorageServerResourceAssembler storageServerResourceAssembler;
	@Autowired
	private StorageServersResourceAssembler storageServersResourceAssembler;
	@Autowired
	private StorageVolumeResourceAssembler storageVolumeResourceAssembler;
	@Autowired
	private StorageVolumesResourceAssembler storageVolumesResourceAssembler;
	@Autowired
	private StorageSnapshotResourceAssembler storageSnapshotResourceAssembler;
	@Autowired
	private StorageSnapshotsResourceAssembler storageSnapshotsResourceAssembler;
	@Autowired
	private StorageConsistencyGroupResourceAssembler storageConsistencyGroupResourceAssembler;
	@Autowired
	private StorageConsistencyGroupsResourceAssembler storageConsistencyGroupsResourceAssembler;
	@Autowired
	private StorageConsistencyGroupSnapshotResourceAssembler storageConsistencyGroupSnapshotResourceAssembler;
	@Autowired
	private StorageConsistencyGroupSnapshotsResourceAssembler storageConsistencyGroupSnapshotsResourceAssembler;
	/**
	 * Main data source for every handler except the catalog branches. It also backs name
	 * resolution through nameRepository().
	 */
	@Autowired
	private StorageIndexStore storageStore;
	/**
	 * Used in only two places: getStorages and getStorage, and only when from is catalog. All
	 * other reads ignore it.
	 */
	@Autowired
	private StorageCatalogStore storageCatalogStore;

	/**
	 * Lists storage systems. Filters may carry siteId and storageType, which narrow the result
	 * only on the non-catalog path. The catalog path returns whatever the catalog store holds, and
	 * the assembler's catalog variant shapes that list.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogStoragesResource> getStorages(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The untyped map receives every query parameter, because an unnamed @RequestParam Map
		// binds them all. The filter, sort and embed values are also passed in parsed form.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// Both filter values are read before the branch, but only the store call in the else
		// branch uses them.
		String siteId = StorageHelper.getFilterValue("siteId",filters);
		String storageType = StorageHelper.getFilterValue("storageType",filters);

		StorageCatalogStoragesResource resource;
		try {
			// The from value is what picks the data source; it is read from the query options
			// rather than bound as its own parameter.
			String fromValue = StorageHelper.getFromValue(queryOptions);
			// A case-insensitive match, so catalog, Catalog and CATALOG all take the catalog path.
			// Any other from value is passed through to StorageIndexStore as-is.
			if(fromValue.equalsIgnoreCase("catalog")) {
				List<StorageCatalogStorage> scs = storageCatalogStore.getStorages();
				// The catalog store returns a List, but the assembler takes an array, so the list
				// is copied into a presized array. An empty list yields an empty array.
				StorageCatalogStorage[] storages=  scs.toArray(new StorageCatalogStorage[scs.size()]);
				resource = storagesResourceAssembler.toFromCatalogResource(storages, queryOptions);
			} else {
				// The first argument is null here, and the from value is read a second time from
				// the same options. Page size and page start index come from queryOptions, so
				// paging is done by the store rather than by the assembler.
				StorageCatalogStorage[] storages = storageStore.getStorages(null, storageType, siteId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
				resource = storagesResourceAssembler.toCatalogResource(storages, queryOptions);
			}
			
		} catch (StorageException e) {
			// Converts the store's StorageException into the API's StorageProviderException and
			// keeps the original as the cause, so the stack trace survives.
			throw new StorageProviderException(e.getMessage(), e);
		}
		return new ResponseEntity<StorageCatalogStoragesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Reads one storage system by id. As with the list, from equal to catalog (any case) reads it
	 * from StorageCatalogStore and builds it with the assembler's from-catalog variant. Any other
	 * value reads it from StorageIndexStore.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogStorageResource> getStorage(
			@PathVariable String storageId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		// Read outside the try block, so only the store calls below are covered by the
		// StorageException translation.
		String fromValue = StorageHelper.getFromValue(queryOptions);
		StorageCatalogStorageResource resource;
		try {
			if(fromValue.equalsIgnoreCase("catalog")) {
				StorageCatalogStorage storage = storageCatalogStore.getStorageById(storageId);
				resource = storageResourceAssembler.toFromCatalogResource(storage, queryOptions);
			} else {
				// The middle argument is null; the from value is forwarded so the index store can
				// pick its own source.
				StorageCatalogStorage storage = storageStore.getStorage(storageId, null, fromValue);
				resource = storageResourceAssembler.toCatalogResource(storage, queryOptions);
			}
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		return new ResponseEntity<StorageCatalogStorageResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns the association options available for one storage system. The storage object is
	 * first loaded only to obtain its metadata path. The association repository then resolves
	 * options against that path, using the server base URL taken from the incoming request.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/options", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<AssociatedOptionsResource> getStorageOptions(final HttpServletRequest request, @PathVariable String storageId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		try {
			// If the lookup fails with a StorageException, no repository is built and the request
			// ends with StorageProviderException.
			StorageCatalogStorage storage =  storageStore.getStorage(storageId, null, StorageHelper.getFromValue(queryOptions));

			CatalogNameRepository nameRepository = nameRepository();
			// The same three steps — build the name repository, create the storage repository,
			// query options — repeat in every options handler. Changing the key storage here would
			// change which association repository the factory returns.
			ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage",nameRepository);

			// The server URL is derived from the current HttpServletRequest, so options resolved
			// for the same object can differ between hosts or schemes used to reach the API.
			URL serverUrl = HttpUtil.getServerURL(request);
			AssociatedOptions options = storageAssociation.getAssociatedOptions(storage.getMetadataPath(), serverUrl);

			// Path segments for the resource; the storage options path holds just the storage id,
			// for example ["s1"] when storageId is s1. Only catalog-related request params, as
			// chosen by StorageHelper, are passed on.
			List<String> pathObjects = Arrays.asList(storageId);
			AssociatedOptionsResource resource = storagecommonResourceAssembler.toResource(pathObjects, options, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
			return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a new CatalogNameRepository on every call. It pairs the name provider created by
	 * StorageIndexStore with a StorageSupportedObjectMapper over the same store, so both sides of
	 * name lookup use one store.
	 */
	private CatalogNameRepository nameRepository() {
		// The mapper is given the store itself, not a snapshot of its data, so lookups reflect the
		// store at the time they run.
		SupportedObjectMapper mapper = new StorageSupportedObjectMapper(storageStore);
		return new CatalogNameRepository(storageStore.createNameProvider(), mapper);
	}
	
	
	/**
	 * Lists the servers of one storage system, paged by the store using the page size and start
	 * index in queryOptions.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogServersResource> getServers(
			@PathVariable String storageId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogServer[] servers;
		try {
			// First argument null; the storage id scopes the query and the from value is forwarded
			// unchanged.
			servers = storageStore.getServers(null, storageId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}

		// Unlike the single-object assemblers, the list assembler also receives storageId
		// alongside the servers.
		StorageCatalogServersResource resource = storageServersResourceAssembler.toCatalogResource(storageId, servers, queryOptions);
		return new ResponseEntity<StorageCatalogServersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Reads one server. The store lookup takes only serverId and the from value.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server/{serverId}", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogServerResource> getServer(
			@PathVariable String storageId,
			@PathVariable String serverId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogServer storageServer;
		try {
			// Any StorageException here becomes StorageProviderException before the assembler
			// runs, so the assembler never sees a missing result from a failed call.
			storageServer = storageStore.getServer(serverId, StorageHelper.getFromValue(queryOptions));
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		StorageCatalogServerResource resource = storageServerResourceAssembler.toCatalogResource(storageServer, queryOptions);

		return new ResponseEntity<StorageCatalogServerResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Options for one server, built the same way as storage options but resolved against the
	 * server's metadata path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server/{serverId}/options", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<AssociatedOptionsResource> getStorageServerOptions(final HttpServletRequest request, @PathVariable String storageId, @PathVariable String serverId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		try {
			// The server is loaded only for its metadata path; a failing lookup stops the request
			// before any repository is created.
			StorageCatalogServer storageServer = storageStore.getServer(serverId, StorageHelper.getFromValue(queryOptions));

			CatalogNameRepository nameRepository = nameRepository();
			ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage",nameRepository);

			URL serverUrl = HttpUtil.getServerURL(request);
			AssociatedOptions options = storageAssociation.getAssociatedOptions(storageServer.getMetadataPath(), serverUrl);

			// Segments follow the URL shape under the storage, for example storageId s1 and
			// serverId h2 give ["s1", "server", "h2"].
			List<String> pathObjects = Arrays.asList(storageId, "server", serverId);
			AssociatedOptionsResource resource = storagecommonResourceAssembler.toResource(pathObjects, options, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
			return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
	}

	/**
	 * Lists the volumes reachable through one server of one storage system, paged by the store.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server/{serverId}/volume", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogVolumesResource> getVolumesByServer(
			@PathVariable String storageId,
			@PathVariable String serverId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogVolume[] storageVolumes;

		try {
			// Both storageId and serverId go to the store; the first argument is null, as in the
			// other list calls.
			storageVolumes = storageStore .getVolumesByServer(null, storageId, serverId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		
		// Both ids are passed, so the assembler receives the server context that the plain volume
		// list leaves null.
		StorageCatalogVolumesResource resource = storageVolumesResourceAssembler.toCatalogResource(storageId, serverId, storageVolumes, queryOptions);
		return new ResponseEntity<StorageCatalogVolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Lists all volumes of one storage system without a server scope, paged by the store.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogVolumesResource> getVolumes(
			@PathVariable String storageId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		StorageCatalogVolume[] storageVolumes;
		try {
			storageVolumes = storageStore
					.getVolumes(null, storageId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// The server id argument is null here, marking a storage-level volume list as opposed to
		// getVolumesByServer.
		StorageCatalogVolumesResource resource = storageVolumesResourceAssembler.toCatalogResource(storageId, null, storageVolumes, queryOptions);
		return new ResponseEntity<StorageCatalogVolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Reads one volume. The store lookup takes only volumeId and the from value.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogVolumeResource> getVolume(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogVolume storageVolume;
		try {
			// A StorageException from the lookup is converted before the resource is built.
			storageVolume = storageStore.getVolume(volumeId, StorageHelper.getFromValue(queryOptions));
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		
		StorageCatalogVolumeResource resource = storageVolumeResourceAssembler.toCatalogResource(storageVolume, queryOptions);
		return new ResponseEntity<StorageCatalogVolumeResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Options for one volume, resolved against the volume's metadata path with the same repository
	 * steps as the other options endpoints.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/options", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<AssociatedOptionsResource> getVolumeOptions(final HttpServletRequest request, @PathVariable String storageId, @PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		try {
			StorageCatalogVolume storageVolume = storageStore.getVolume(volumeId, StorageHelper.getFromValue(queryOptions));

			CatalogNameRepository nameRepository = nameRepository();
			ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage",nameRepository);

			URL serverUrl = HttpUtil.getServerURL(request);
			AssociatedOptions options = storageAssociation.getAssociatedOptions(storageVolume.getMetadataPath(), serverUrl);

			// For example storageId s1 and volumeId v7 give ["s1", "volume", "v7"], matching the
			// request path.
			List<String> pathObjects = Arrays.asList(storageId, "volume", volumeId);
			AssociatedOptionsResource resource = storagecommonResourceAssembler.toResource(pathObjects, options, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
			return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
	}
	
	/**
	 * Lists snapshots of one volume, paged by the store.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/snapshot", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogSnapshotsResource> getVolumeSnapshots(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		StorageCatalogSnapshot[] storageSnapshots;
		try {
			// The store is queried by volumeId and the from value with paging; storageId is not
			// part of this call.
			storageSnapshots = storageStore
					.getSnapshots(volumeId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// The assembler receives both storageId and volumeId, which the store call alone does not
		// provide.
		StorageCatalogSnapshotsResource resource = storageSnapshotsResourceAssembler.toCatalogResource(storageId, volumeId, storageSnapshots, queryOptions);
		return new ResponseEntity<StorageCatalogSnapshotsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Reads one volume snapshot. The store lookup uses snapshotId and the from value.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/snapshot/{snapshotId}", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogSnapshotResource> getVolumeSnapshot(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@PathVariable String snapshotId,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogSnapshot storageSnapshot;
		try {
			// A failure in this lookup surfaces as StorageProviderException with the original
			// exception as its cause.
			storageSnapshot = storageStore.getSnapshot(snapshotId, StorageHelper.getFromValue(queryOptions));
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		StorageCatalogSnapshotResource resource = storageSnapshotResourceAssembler.toCatalogResource(storageSnapshot, queryOptions);
		return new ResponseEntity<StorageCatalogSnapshotResource>(resource, HttpStatus.OK);
	}

	/**
	 * Lists consistency groups of one storage system, paged by the store.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogConsistencyGroupsResource> getConsistencyGroups(
			@PathVariable String storageId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		StorageCatalogConsistencyGroup[] storageConsistencyGroups;
		try {
			storageConsistencyGroups = storageStore
					.getConsistencyGroups(null, storageId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// The second id argument is null, mirroring the volume list at storage level.
		StorageCatalogConsistencyGroupsResource resource = storageConsistencyGroupsResourceAssembler
				.toCatalogResource(storageId,null, storageConsistencyGroups, queryOptions);
		return new ResponseEntity<StorageCatalogConsistencyGroupsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Reads one consistency group. The store lookup uses consistencyGroupId and the from value.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup/{consistencyGroupId}", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogConsistencyGroupResource> getConsistencyGroup(
			@PathVariable String storageId,
			@PathVariable String consistencyGroupId,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogConsistencyGroup storageConsistencyGroup;
		try {
			storageConsistencyGroup = storageStore.getConsistencyGroup(consistencyGroupId, StorageHelper.getFromValue(queryOptions));
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		StorageCatalogConsistencyGroupResource resource = storageConsistencyGroupResourceAssembler
				.toCatalogResource(storageConsistencyGroup, queryOptions);
		return new ResponseEntity<StorageCatalogConsistencyGroupResource>(resource, HttpStatus.OK);
	}

	/**
	 * Lists snapshots of one consistency group, paged by the store.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup/{consistencyGroupId}/snapshot", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogConsistencyGroupSnapshotsResource> getConsistencyGroupSnapshots(
			@PathVariable String storageId,
			@PathVariable String consistencyGroupId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object>requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		StorageCatalogConsistencyGroupSnapshot[] storageConsistencyGroupSnapshots;
		try {
			// The first argument is null; the query is keyed by consistencyGroupId and the from
			// value.
			storageConsistencyGroupSnapshots = storageStore.getConsistencyGroupSnapshots(null, consistencyGroupId, StorageHelper.getFromValue(queryOptions), queryOptions.getPageSize(), queryOptions.getPageStartIndex());
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// Argument order differs from the other list assemblers: a leading null, then storageId,
		// then consistencyGroupId.
		StorageCatalogConsistencyGroupSnapshotsResource resource = storageConsistencyGroupSnapshotsResourceAssembler.toCatalogResource(null, storageId, consistencyGroupId, storageConsistencyGroupSnapshots, queryOptions);
		return new ResponseEntity<StorageCatalogConsistencyGroupSnapshotsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Reads one consistency group snapshot. The path variable is spelled consistencygroupId here,
	 * so renaming it must keep the template and parameter names in step.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup/{consistencygroupId}/snapshot/{snapshotId}", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogConsistencyGroupSnapshotResource> getConsistencyGroupSnapshot(
			@PathVariable String storageId,
			@PathVariable String consistencygroupId,
			@PathVariable String snapshotId,
			@RequestParam(required = false) Map<String, Object>requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogConsistencyGroupSnapshot storageConsistencyGroupSnapshot;
		try {
			// The store lookup uses snapshotId and the from value.
			storageConsistencyGroupSnapshot = storageStore.getConsistencyGroupSnapshot(snapshotId, StorageHelper.getFromValue(queryOptions));
		} catch (StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		StorageCatalogConsistencyGroupSnapshotResource resource = storageConsistencyGroupSnapshotResourceAssembler
				.toCatalogResource(storageConsistencyGroupSnapshot, queryOptions);
		return new ResponseEntity<StorageCatalogConsistencyGroupSnapshotResource>(resource, HttpStatus.OK);
	}

	
	/**
	 * Searches the index by a JSON body of search parameters. Only resourceType volume (any case)
	 * is handled; any other type ends in StorageInvalidInputException. A missing caseSensitive
	 * binds as false, because Spring maps an absent primitive boolean parameter to false.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/search", params={"from"}, produces = {"application/json;charset=UTF-8"})
	public HttpEntity<StorageCatalogVolumesResource> search(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam String resourceType,@RequestParam(required = false) String storageType, 
			@RequestParam(required = false)boolean caseSensitive,	@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody Map<String, Object> searchParams) {

		// When given, storageType is written into the request body map itself, overriding any
		// storageType key the body already had.
		if(storageType!=null)
			searchParams.put("storageType", storageType);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogVolumesResource resource = null;
		StorageCatalogVolume[] storageVolumes = null;

		// A case-insensitive check, so Volume and VOLUME are accepted as well.
		if(resourceType.equalsIgnoreCase("volume"))
		{
			try {
				// The search receives the full body map and the query options, so filtering and
				// paging both happen in the store.
				storageVolumes = storageStore.searchVolumes(caseSensitive, searchParams, queryOptions);
				resource = storageVolumesResourceAssembler.toSearchIndexResource(storageVolumes, queryOptions);
			} catch (StorageException e) {
				throw new StorageProviderException(e.getMessage(), e);
			}
			return new ResponseEntity<StorageCatalogVolumesResource>(resource, HttpStatus.OK);
		}
		// Reached for every resourceType other than volume. Store errors never get here, because
		// they are thrown from the try block above.
		throw new StorageInvalidInputException();
	}
	
	
	
	@RequestMapping(method = RequestMethod.POST, value = "/", params={"action=applyStorageProfiles","from"}, consumes = {"application/json"} , produces = {"application/json;charset=UTF-8"})
	public ResponseEntity<Void> applyStorageProfilesToHypervisors( 
	@RequestBody @Valid ProfileAssociationsResource applyStorageProfiles) {
		// The body supplies three inputs: the resources to associate, the storage profiles to
		// apply, and a subtype string.
		List<AssociableResource> resourceList = applyStorageProfiles.getResources();
		List<AssociableProfile> policyList = applyStorageProfiles.getStorageProfiles();
		String subType=applyStorageProfiles.getSubtype();
		CatalogNameRepository nameRepository = nameRepository();
		// Uses the same repository setup as the options endpoints, but calls
		// associateStorageProfile instead of reading options.
		ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage",nameRepository);
		storageAssociation.associateStorageProfile(resourceList, policyList,subType);
		// Responds 201 Created with no body. No StorageException is caught here, unlike the read
		// handlers.
		return new ResponseEntity<>(HttpStatus.CREATED);
	}


}
