/*
 * Exposes a read-only JSON catalog of storage systems over HTTP: storages, their servers, volumes,
 * snapshots, versions, version copies, recovery points and consistency groups, plus a posted query
 * and a volume search. Most handlers follow the same path. They build BaseQueryOptions from the
 * request's filter, sort, embed and raw parameters, fetch catalog objects from a
 * StorageSessionCatalog obtained for the caller's session, and pass them to a matching resource
 * assembler whose output is returned with status 200. Wherever a handler catches StorageException,
 * it rethrows it as StorageProviderException with the same message and cause. StorageStore turns a
 * siteId filter into storage ids and supplies the storage-to-site map used by the query.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageQueryParams;
import com.seldevel.ecx.api.storage.domain.StorageStore;
import com.seldevel.ecx.api.storage.exception.StorageInvalidInputException;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.exception.StorageVersionNotFoundException;
import com.seldevel.ecx.api.storage.resource.NodeObjectVersionDetailResourceAssembler;
import com.seldevel.ecx.api.storage.resource.NodeQueryResource;
import com.seldevel.ecx.api.storage.resource.NodeQueryResourceAssembler;
import com.seldevel.ecx.api.storage.resource.NodeRecoveryPointDetailResource;
import com.seldevel.ecx.api.storage.resource.NodeRecoveryPointDetailResourceAssembler;
import com.seldevel.ecx.api.storage.resource.NodeRecoveryPointsResource;
import com.seldevel.ecx.api.storage.resource.NodeRecoveryPointsResourceAssembler;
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
import com.seldevel.ecx.api.storage.resource.StorageResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageServerResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageServersResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageVolumeResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageVolumeVersionsResource;
import com.seldevel.ecx.api.storage.resource.StorageVolumeVersionsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageVolumesResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StoragesResourceAssembler;
import com.seldevel.ecx.api.storage.resource.VersionCopyResource;
import com.seldevel.ecx.api.storage.resource.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.storage.resource.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupSnapshotsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.consistencygroup.StorageConsistencyGroupsResourceAssembler;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The Class StorageCatalogController.
 */
@Controller
@RequestMapping(produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
public class StorageCatalogController {

	/** The helper. */
	@Autowired
	private SecurityHelper helper;

	/** The storage resource assembler. */
	@Autowired
	private StorageResourceAssembler storageResourceAssembler;

	/** The storages resource assembler. */
	@Autowired
	private StoragesResourceAssembler storagesResourceAssembler;

	/** The storage server resource assembler. */
	@Autowired
	private StorageServerResourceAssembler storageServerResourceAssembler;

	/** The storage servers resource assembler. */
	@Autowired
	private StorageServersResourceAssembler storageServersResourceAssembler;

	/** The storage volume resource assembler. */
	@Autowired
	private StorageVolumeResourceAssembler storageVolumeResourceAssembler;

	/** The storage volumes resource assembler. */
	@Autowired
	private StorageVolumesResourceAssembler storageVolumesResourceAssembler;

	/**
	 * Builds the versions listing for getVolumeVersions, and the listing that getLatestVersions
	 * takes its first element from.
	 */
	@Autowired
	private StorageVolumeVersionsResourceAssembler storageVolumeVersionsResourceAssembler;

	/**
	 * Used only by getVersion; it is handed the catalog session and performs the version lookup
	 * itself rather than receiving fetched objects.
	 */
	@Autowired
	private NodeObjectVersionDetailResourceAssembler nodeObjectVersionDetailResourceAssembler;

	/** The storage snapshot resource assembler. */
	@Autowired
	private StorageSnapshotResourceAssembler storageSnapshotResourceAssembler;

	/** The storage snapshots resource assembler. */
	@Autowired
	private StorageSnapshotsResourceAssembler storageSnapshotsResourceAssembler;

	/**
	 * Turns the single VersionCopy fetched in getVersionCopy into a resource, given storageId and
	 * versionId from the path.
	 */
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;

	/**
	 * Used by getVersionCopies; unlike the other listing assemblers it produces a JsonNode rather
	 * than a typed resource.
	 */
	@Autowired
	private VersionCopysResourceAssembler versionCopysResourceAssembler;

	/**
	 * Builds the recovery point listing for getVolumeRecoveryPoints from the storage id, the
	 * literal type "volume", the volume id and the fetched array.
	 */
	@Autowired
	private NodeRecoveryPointsResourceAssembler nodeRecoveryPointsResourceAssembler;

	/**
	 * Builds the single recovery point resource for getRecoveryPoint.
	 */
	@Autowired
	private NodeRecoveryPointDetailResourceAssembler nodeRecoveryPointDetailResourceAssembler;

	/**
	 * Used only by query; it receives the catalog session, the validated query body and the
	 * storage-to-site map, and does the catalog work itself.
	 */
	@Autowired
	private NodeQueryResourceAssembler nodeQueryResourceAssembler;

	/**
	 * Builds the single consistency group resource for getConsistencyGroup.
	 */
	@Autowired
	private StorageConsistencyGroupResourceAssembler storageConsistencyGroupResourceAssembler;

	/**
	 * Builds the consistency group listing for getConsistencyGroups.
	 */
	@Autowired
	private StorageConsistencyGroupsResourceAssembler storageConsistencyGroupsResourceAssembler;

	/**
	 * Builds the single consistency group snapshot resource for getConsistencyGroupSnapshot.
	 */
	@Autowired
	private StorageConsistencyGroupSnapshotResourceAssembler storageConsistencyGroupSnapshotResourceAssembler;

	/**
	 * Builds the consistency group snapshot listing for getConsistencyGroupSnapshots.
	 */
	@Autowired
	private StorageConsistencyGroupSnapshotsResourceAssembler storageConsistencyGroupSnapshotsResourceAssembler;

	/**
	 * The storageSessionFactory.
	 */
	@Autowired
	private StorageSessionFactory storageSessionFactory;

	/**
	 * Resolves a siteId filter to the list of storage ids at that site, and supplies the
	 * storage-to-site map passed to the query assembler.
	 */
	@Autowired
	private StorageStore storageStore;

	/**
	 * @return the catalog session for the current user's session
	 */
	private StorageSessionCatalog getCatalogSession() {
		// Looks up the catalog session by the current caller's session id on every call. Handlers
		// call this inside each request rather than holding a session in a field, because a Spring
		// controller is a shared singleton serving many sessions.
		return storageSessionFactory.getStorageSessionCatalog(helper.getSessionId());
	}

	/**
	 * Lists storages as of the requested time. The params = { "time" } condition makes Spring
	 * route a request here only when a time query parameter is present; the same holds for every
	 * mapping below that declares it. The storageType filter value is passed straight to the
	 * catalog, and a siteId filter narrows the listing to that site's storage ids.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogStoragesResource> getStorages(
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		// queryOptions keeps the raw parameters alongside filters, sorters and embed; the time
		// value is read back out of it by StorageHelper.getRequestParamsTimeValue, and the same
		// object goes to the assembler.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		final String siteId = StorageHelper.getFilterValue("siteId", filters);
		List<String> storageIds = null;
		// Without a siteId filter, storageIds stays null and reaches the catalog as null; with
		// one, it holds the ids StorageStore reports for that site.
		if (siteId != null) {
			storageIds = storageStore.getStorageIdsBySite(siteId, null);
		}
		StorageCatalogStorage[] storages;
		try {
			storages = getCatalogSession().getStorages(StorageHelper.getFilterValue("storageType", filters), storageIds,
					StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			// Wraps the catalog failure in StorageProviderException, keeping its message and
			// cause; every catch block below repeats this translation.
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogStoragesResource resource = storagesResourceAssembler.toCatalogResource(storages, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one storage by id at the requested time. Only the raw request parameters feed
	 * queryOptions, so no filter, sort or embed is applied to the single item.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogStorageResource> getStorage(
			@PathVariable String storageId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogStorage storage;
		try {
			storage = getCatalogSession().getStorage(null, storageId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogStorageResource resource = storageResourceAssembler.toCatalogResource(storage, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists the servers of one storage at the requested time. storageId goes both to the catalog
	 * lookup and to the assembler, which receives it alongside the server array.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogServersResource> getServers(
			@PathVariable String storageId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogServer[] servers;
		try {
			servers = getCatalogSession().getServers(null, storageId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogServersResource resource = storageServersResourceAssembler.toCatalogResource(storageId, servers, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server/{serverId}", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogServerResource> getServer(
			@PathVariable String storageId,
			@PathVariable String serverId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogServer storageServer;
		try {
			// The catalog lookup is keyed by serverId alone; storageId from the path reaches
			// neither the catalog call nor the assembler in this handler.
			storageServer = getCatalogSession().getServer(null, serverId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogServerResource resource = storageServerResourceAssembler.toCatalogResource(storageServer, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists the volumes of one server of one storage at the requested time. Both ids go to the
	 * catalog call and to the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/server/{serverId}/volume", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogVolumesResource> getVolumesByServer(
			@PathVariable String storageId,
			@PathVariable String serverId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogVolume[] storageVolumes;
		try {
			storageVolumes = getCatalogSession().getVolumesByServer(null, storageId, serverId,
					StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// The shared volumes assembler receives serverId here; getVolumes calls the same method
		// with null in that position.
		final StorageCatalogVolumesResource resource = storageVolumesResourceAssembler.toCatalogResource(storageId, serverId, storageVolumes,
				queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists all volumes of one storage at the requested time, using the same catalog time value
	 * and assembler as the per-server listing.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogVolumesResource> getVolumes(
			@PathVariable String storageId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogVolume[] storageVolumes;
		try {
			storageVolumes = getCatalogSession().getVolumes(null, storageId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// Passes null where getVolumesByServer passes its serverId, so the same assembler method
		// serves both listings.
		final StorageCatalogVolumesResource resource = storageVolumesResourceAssembler.toCatalogResource(storageId, null, storageVolumes,
				queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one volume at the requested time. The catalog lookup uses volumeId alone, and
	 * storageId is not forwarded.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogVolumeResource> getVolume(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogVolume storageVolume;
		try {
			storageVolume = getCatalogSession().getVolume(null, volumeId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogVolumeResource resource = storageVolumeResourceAssembler.toCatalogResource(storageVolume, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists snapshots of one volume at the requested time.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/snapshot", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogSnapshotsResource> getVolumeSnapshots(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		StorageCatalogSnapshot[] storageSnapshots;
		try {
			// Snapshots are fetched by volumeId alone; storageId and volumeId both reach only the
			// assembler, together with the array.
			storageSnapshots = getCatalogSession().getSnapshots(null, volumeId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogSnapshotsResource resource = storageSnapshotsResourceAssembler.toCatalogResource(storageId, volumeId,
				storageSnapshots, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one volume snapshot at the requested time.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/snapshot/{snapshotId}", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogSnapshotResource> getVolumeSnapshot(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@PathVariable String snapshotId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogSnapshot storageSnapshot;
		try {
			// The lookup is keyed by snapshotId alone; storageId and volumeId from the path are
			// not used in this handler.
			storageSnapshot = getCatalogSession().getSnapshot(null, snapshotId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogSnapshotResource resource = storageSnapshotResourceAssembler.toCatalogResource(storageSnapshot, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists stored versions of a volume. The route still requires a time parameter, but the
	 * catalog call does not read one; it takes the site-derived storage ids, the copyType filter
	 * value and volumeId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/version", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageVolumeVersionsResource> getVolumeVersions(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		final String siteId = StorageHelper.getFilterValue("siteId", filters);
		List<String> storageIds = null;
		if (siteId != null) {
			storageIds = storageStore.getStorageIdsBySite(siteId, null);
		}

		StorageCatalogVolume[] volumes;
		try {
			volumes = getCatalogSession().getVolumeVersions(null, storageIds, StorageHelper.getFilterValue("copyType", filters), volumeId);
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		// This assembler method is toResource rather than toCatalogResource, and it receives
		// storageId and volumeId for the listing.
		final StorageVolumeVersionsResource resource = storageVolumeVersionsResourceAssembler.toResource(storageId, volumeId, volumes, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Returns detail for one version and needs no time parameter. The assembler is given the
	 * catalog session and does the lookup, so a failure surfaces from buildResource instead of
	 * through a catch here. requestParams is bound but not read.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/version/{versionId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public ResponseEntity<Object> getVersion(
			@PathVariable String storageId,
			@PathVariable String versionId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final Object resource = nodeObjectVersionDetailResourceAssembler.buildResource(getCatalogSession(), null, storageId, versionId);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Returns one version object for a resource of the given type: for "volume", the first element
	 * of the volume versions resource built with a fixed sort order. A siteId filter narrows the
	 * storages searched, and a copyType filter is passed through as in getVolumeVersions.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/{resourceType}/{resourceId}/version/latest", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public ResponseEntity<Object> getLatestVersions(
			@PathVariable String storageId,
			@PathVariable String resourceType,
			@PathVariable String resourceId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(required = false) final Map<String, Object> requestParams) {

		// No sort parameter is bound, so the request cannot change the order. The sorter is fixed
		// to descending protectionTime and reaches the assembler through queryOptions, with embed
		// left null.
		final Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, null);

		final String siteId = StorageHelper.getFilterValue("siteId", filters);
		List<String> storageIds = null;
		if (siteId != null) {
			storageIds = storageStore.getStorageIdsBySite(siteId, null);
		}

		Object objectNode = null;
		// resourceType is compared case-sensitively here, so "Volume" does not match; search below
		// uses equalsIgnoreCase instead.
		if (resourceType.equals("volume")) {
			StorageCatalogVolume[] volumes;
			try {
				volumes = getCatalogSession().getVolumeVersions(null, storageIds, StorageHelper.getFilterValue("copyType", filters), resourceId);
			} catch (final StorageException e) {
				throw new StorageProviderException(e.getMessage(), e);
			}
			final StorageVolumeVersionsResource resource = storageVolumeVersionsResourceAssembler.toResource(storageId, resourceId, volumes, queryOptions);
			// An empty versions list becomes StorageVersionNotFoundException. Without this check,
			// the get(0) below would throw IndexOutOfBoundsException.
			if (resource.getVersions().getElements().size() < 1) {
				throw new StorageVersionNotFoundException();
			}
			// Index 0 is the element the assembler placed first under the descending
			// protectionTime sorter given above.
			objectNode = resource.getVersions().getElements().get(0);
		} else if (resourceType.equals("lun")) {

		}

		return new ResponseEntity<>(objectNode, HttpStatus.OK);
	}

	/**
	 * Fetches one recovery point by id, with no time parameter required and none passed. The
	 * assembler receives storageId, the fixed type segment "recoverypoint" and the id alongside
	 * the fetched object.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{storageId}/recoverypoint/{recoverypointId}" }, produces = { MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<NodeRecoveryPointDetailResource> getRecoveryPoint(
			@PathVariable String storageId,
			@PathVariable String recoverypointId) {
		StorageRecoveryPoint recoveryPoint;
		try {
			// The lookup is keyed by recoverypointId alone; storageId is used only by the
			// assembler.
			recoveryPoint = getCatalogSession().getStorageRecoveryPoint(null, recoverypointId);
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final NodeRecoveryPointDetailResource resource = nodeRecoveryPointDetailResourceAssembler.toResource(storageId, "recoverypoint",
				recoverypointId, recoveryPoint);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists recovery points of a volume. Although the route requires time, the catalog call does
	 * not read it: it is keyed by storageId, the literal type "volume" and volumeId, and the same
	 * triple is passed to the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/volume/{volumeId}/recoverypoint", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public ResponseEntity<NodeRecoveryPointsResource> getVolumeRecoveryPoints(
			@PathVariable String storageId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorter,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorter, embed);
		StorageRecoveryPoint[] recoveryPoints;
		try {
			recoveryPoints = getCatalogSession().getRecoveryPoints(null, storageId, "volume", volumeId);
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final NodeRecoveryPointsResource resource = nodeRecoveryPointsResourceAssembler.toResource(storageId, "volume", volumeId, recoveryPoints,
				queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists the copies of a version and needs no time parameter. A siteId filter limits the copies
	 * to the storages at that site; without one, null storage ids go to the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/version/{versionId}/copy", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<JsonNode> getVersionCopies(
			@PathVariable String storageId,
			@PathVariable String versionId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		final String siteId = StorageHelper.getFilterValue("siteId", filters);
		List<String> storageIds = null;
		if (siteId != null) {
			storageIds = storageStore.getStorageIdsBySite(siteId, null);
		}

		List<VersionCopy> versionCopies;
		try {
			versionCopies = getCatalogSession().getVersionCopies(null, versionId, storageIds);
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}

		// The assembler builds a JsonNode from the copies, using storageId and versionId from the
		// path and the query options.
		final JsonNode resource = versionCopysResourceAssembler.toResource(versionCopies, storageId, versionId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one copy of a version; no time parameter is required.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/version/{versionId}/copy/{copyId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<VersionCopyResource> getVersionCopy(
			@PathVariable String storageId,
			@PathVariable String versionId,
			@PathVariable String copyId,

			@RequestParam(required = false) final Map<String, Object> requestParams) {
		// The explicit nulls mean no filter, sort or embed applies to the single copy.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);

		VersionCopy versionCopy;
		try {
			// The copy is fetched by copyId alone; storageId and versionId only reach the
			// assembler.
			versionCopy = getCatalogSession().getVersionCopy(null, copyId);
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}

		final VersionCopyResource resource = versionCopyResourceAssembler.toResource(versionCopy, storageId, versionId, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/query", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public ResponseEntity<NodeQueryResource> query(
			@RequestBody @Valid final StorageQueryParams queryParams,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sort,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		// Filters, sorters and embed are attached through setters after the options are built from
		// the raw parameters.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		final NodeQueryResource resource = nodeQueryResourceAssembler.toResource(getCatalogSession(), queryParams, storageStore.getStorageSiteMap(),
				queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists consistency groups of one storage at the requested time.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogConsistencyGroupsResource> getConsistencyGroups(
			@PathVariable String storageId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageCatalogConsistencyGroup[] storageConsistencyGroups;
		try {
			storageConsistencyGroups = getCatalogSession().getConsistencyGroups(null, storageId, StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogConsistencyGroupsResource resource = storageConsistencyGroupsResourceAssembler.toCatalogResource(storageId, null,
				storageConsistencyGroups, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one consistency group at the requested time.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup/{consistencygroupId}", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogConsistencyGroupResource> getConsistencyGroup(
			@PathVariable String storageId,
			@PathVariable String consistencygroupId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogConsistencyGroup storageConsistencyGroup;
		try {
			// The lookup is keyed by consistencygroupId alone; storageId from the path is not
			// forwarded.
			storageConsistencyGroup = getCatalogSession().getConsistencyGroup(null, consistencygroupId,
					StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogConsistencyGroupResource resource = storageConsistencyGroupResourceAssembler.toCatalogResource(storageConsistencyGroup,
				queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Lists the snapshots of one consistency group at the requested time.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup/{consistencygroupId}/snapshot", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogConsistencyGroupSnapshotsResource> getConsistencyGroupSnapshots(
			@PathVariable String storageId,
			@PathVariable String consistencygroupId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		StorageCatalogConsistencyGroupSnapshot[] storageConsistencyGroupSnapshots;
		try {
			// Snapshots are fetched by consistencygroupId alone; storageId reaches only the
			// assembler.
			storageConsistencyGroupSnapshots = getCatalogSession().getConsistencyGroupSnapshots(null, consistencygroupId,
					StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogConsistencyGroupSnapshotsResource resource = storageConsistencyGroupSnapshotsResourceAssembler.toCatalogResource(null,
				storageId, consistencygroupId, storageConsistencyGroupSnapshots, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one consistency group snapshot at the requested time.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{storageId}/consistencygroup/{consistencygroupId}/snapshot/{snapshotId}", params = { "time" }, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogConsistencyGroupSnapshotResource> getConsistencyGroupSnapshot(
			@PathVariable String storageId,
			@PathVariable String consistencygroupId,
			@PathVariable String snapshotId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		StorageCatalogConsistencyGroupSnapshot storageConsistencyGroupSnapshot;
		try {
			// The lookup is keyed by snapshotId alone; storageId and consistencygroupId are not
			// used in this handler.
			storageConsistencyGroupSnapshot = getCatalogSession().getConsistencyGroupSnapshot(null, snapshotId,
					StorageHelper.getRequestParamsTimeValue(queryOptions));
		} catch (final StorageException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
		final StorageCatalogConsistencyGroupSnapshotResource resource = storageConsistencyGroupSnapshotResourceAssembler

				.toCatalogResource(storageConsistencyGroupSnapshot, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Searches volumes, using the posted body map as search criteria. Only resourceType "volume",
	 * matched case-insensitively, is handled; any other value raises StorageInvalidInputException.
	 * caseSensitive is a primitive boolean, so Spring binds false when the parameter is absent.
	 * This POST has no routing condition on time, so the method supplies a time value itself.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/search", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<StorageCatalogVolumesResource> search(
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam String resourceType,
			@RequestParam(required = false) String storageType,
			@RequestParam(required = false) boolean caseSensitive,
			@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody Map<String, Object> searchParams) {

		// Ensures requestParams holds a time key before queryOptions is built. A caller-supplied
		// time is left as is; otherwise 0 is put in. For example, a request with only
		// resourceType=volume ends up with {resourceType=volume, time=0}.
		if (requestParams == null) {
			requestParams = new HashMap<>();
			requestParams.put("time", 0);
		} else if (!requestParams.containsKey("time")) {
			requestParams.put("time", 0);
		}
		if (storageType != null) {
			// Copies the storageType query parameter into the body map, replacing any storageType
			// key the body already had, so the query parameter takes precedence.
			searchParams.put("storageType", storageType);
		}
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		StorageCatalogVolumesResource resource = null;
		if (resourceType.equalsIgnoreCase("volume")) {
			StorageCatalogVolume[] storageVolumes;
			try {
				// The assembler call sits inside the same try as the search, so both are covered
				// by the StorageException translation.
				storageVolumes = getCatalogSession().searchVolumes(caseSensitive, searchParams);
				resource = storageVolumesResourceAssembler.toSearchResource(storageVolumes, queryOptions);
			} catch (final StorageException e) {
				throw new StorageProviderException(e.getMessage(), e);
			}
		} else {
			throw new StorageInvalidInputException();
		}
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Answers an OPTIONS request for any path under this controller with an Allow header and no
	 * body. The method list is fixed text, not derived from the mappings above, so it must be
	 * edited by hand when handlers change.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		final HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.ALLOW, "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}
}
