/*
 * Spring MVC controller that answers catalog lookups for IBM SVC storage nodes and the volumes,
 * flash copies, versions, copies and recovery points on them. Each handler follows the same path:
 * routes carrying a node id first call ibmSvcRegistar.verifyReadPermission, then the request
 * parameters and the filter, sort and embed values are folded into a BaseQueryOptions. Next a
 * fresh IBMSVCClient is built for the caller's session, data is fetched through the provider or
 * the catalog, and the result is handed to a resource assembler and returned with status 200. When
 * the query options name a site, the site is turned into node ids using the nodes held in
 * ibmSvcStore. The fields hold only injected collaborators, so no per-request state is shared
 * between calls.
 */
package com.seldevel.ecx.api.ibmsvc.controller;

import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCQueryParams;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRegistar;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRestClient;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCStore;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCResource;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCsResource;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.NodeObjectVersionDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.NodeQueryResource;
import com.seldevel.ecx.api.ibmsvc.resource.NodeQueryResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.NodeRecoveryPointDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.NodeRecoveryPointDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.NodeRecoveryPointsResource;
import com.seldevel.ecx.api.ibmsvc.resource.NodeRecoveryPointsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.VersionCopyResource;
import com.seldevel.ecx.api.ibmsvc.resource.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.flashcopy.FlashCopiesResource;
import com.seldevel.ecx.api.ibmsvc.resource.flashcopy.FlashCopiesResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.flashcopy.FlashCopyDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.flashcopy.FlashCopyDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeVersionsResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeVersionsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumesResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumesResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProviderCatalog;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidInputException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVersionNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.exception.NoValidVersionCopyFound;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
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
 * Most GET mappings declare params = "time", so a request without a time parameter does not match
 * them; the version, copy, recovery point detail, query and search mappings do not require it.
 */
@Controller
public class IBMSVCCatalogController
{
	/**
	 * Source of the registered nodes and their site ids; read by the site-to-node lookups and by
	 * the query endpoint's node-to-site map.
	 */
	@Autowired
	private IBMSVCStore ibmSvcStore;

	/**
	 * Used only in createIBMSVCClientCatalog, to supply the provider that every client is built
	 * with.
	 */
	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private IBMSVCProviderCatalog ibmsvcProviderCatalog;

	/**
	 * Touched only in initialize, which passes it this controller's class after injection.
	 */
	@Autowired
	private IBMSVCRestClient ibmsvcRestClient;

	@Autowired
	private EnumMessageSource logMessages;

	/**
	 * Supplies the session id that is stamped on every client, so provider calls run under the
	 * caller's session.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private NodeQueryResourceAssembler nodeQueryResourceAssembler;

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	@Autowired
	private IBMSVCsResourceAssembler ibmSvcsResourceAssembler;

	@Autowired
	private IBMSVCResourceAssembler ibmSvcResourceAssembler;
	
	/**
	 * Every handler with a node id in its path calls verifyReadPermission on this before it builds
	 * a client; getIBMSVCs, getVolumesEx, query and search make no such call.
	 */
	@Autowired
	private IBMSVCRegistar ibmSvcRegistar;

	@Autowired
	private VolumesResourceAssembler volumesResourceAssembler;

	@Autowired
	private VolumeDetailResourceAssembler volumeDetailResourceAssembler;

	@Autowired
	private FlashCopiesResourceAssembler flashCopiesResourceAssembler;

	@Autowired
	private FlashCopyDetailResourceAssembler flashCopyDetailResourceAssembler;

	@Autowired
	private VolumeVersionsResourceAssembler volumeVersionsResourceAssembler;

	@Autowired
	private NodeObjectVersionDetailResourceAssembler nodeObjectVersionDetailResourceAssembler;

	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;

	@Autowired
	private VersionCopysResourceAssembler versionCopysResourceAssembler;

	@Autowired
	private NodeRecoveryPointsResourceAssembler nodeRecoveryPointsResourceAssembler;

	@Autowired
	private NodeRecoveryPointDetailResourceAssembler nodeRecoveryPointDetailResourceAssembler;

	/**
	 * Read only by getLatestVersions when nothreat is set, to load the job session behind each
	 * version and check its scan fields.
	 */
	@Autowired
	private JobsessionDAO jobsessionDAO;

	/**
	 * Runs once after all fields are injected, so ibmsvcRestClient is already set when setUrls is
	 * called.
	 */
	@PostConstruct
	public void initialize() {
		ibmsvcRestClient.setUrls(IBMSVCCatalogController.class);
	}

	/**
	 * Builds a new client on every request and keeps none of them, so nothing is shared across
	 * requests or sessions.
	 */
	private IBMSVCClient createIBMSVCClientCatalog(String ibmSvcId) {
		// The client gets its provider, catalog, session and node id through the setters below,
		// not through this constructor argument.
		IBMSVCClient client = new IBMSVCClient(null);
		client.setIbmsvcProvider(ibmsvcUtils.getCatalogIbmsvcProvider());
		client.setIbmsvcProviderCatalog(ibmsvcProviderCatalog);
		client.setSessionId(securityHelper.getSessionId());
		// Cross-node endpoints pass null here and identify nodes through the provider node id
		// lists or the search body instead.
		client.setIbmsvcId(ibmSvcId);
		return client;
	}

	/**
	 * GET /?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<IBMSVCsResource> getIBMSVCs(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The raw parameter map holds every query parameter, including the filter, sort and embed
		// strings; the parsed forms are then set on the options explicitly.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		IBMSVCClient client = createIBMSVCClientCatalog(null);

		// A site id in the query options narrows the node list; without one providerNodeIds stays
		// null, which is passed on as it is.
		String siteId = ibmsvcProviderHelper.getSiteIdFromQueryOptions(queryOptions);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}

		// The catalog gets the node id list built from the site, so for a site with no registered
		// nodes it receives an empty list rather than null.
		IBMSVCSystemInfo[] sysinfos = ibmsvcProviderCatalog.getIbmsvcNodes(client, providerNodeIds);

		IBMSVCsResource resource = ibmSvcsResourceAssembler.toResource(sysinfos, queryOptions);
		return new ResponseEntity<IBMSVCsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Maps each stored node id to its site id; if two entries share an id, the one listed later
	 * wins because put overwrites.
	 */
	private Map<String, String> getNodeSiteMap() {
		Map<String, String> map = new HashMap<String, String>();
		List<IBMSVC> ibmsvcs = ibmSvcStore.listAll();
		for (IBMSVC ibmsvc : ibmsvcs) {
			map.put(ibmsvc.getId(), ibmsvc.getSiteId());
		}
		return map;
	}

	/**
	 * GET /{ibmsvcId}?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmsvcId}" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<IBMSVCResource> getIBMSVC(
			@PathVariable String ibmsvcId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The permission check runs before any client is built or any provider call is made.
		ibmSvcRegistar.verifyReadPermission(ibmsvcId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmsvcId);
		// The node id serves both as the client's node and as the lookup key.
		IBMSVCSystemInfo sysInfo = ibmsvcProviderCatalog.getIbmsvcNodeById(client, ibmsvcId);
		IBMSVCResource resource = ibmSvcResourceAssembler.toResource(sysInfo, queryOptions);
		return new ResponseEntity<IBMSVCResource>(resource, HttpStatus.OK);
	}

	private String getNodeSite(String ibmsvcId) {
		IBMSVC ibmsvc = ibmSvcStore.read(ibmsvcId);
		return ibmsvc.getSiteId();
	}

	/**
	 * GET /{ibmSvcId}/volume?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/volume" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VolumesResource> getVolumes(
			@PathVariable String ibmSvcId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The permission check comes before the filter, sort and embed values are applied and
		// before the provider is queried.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorters);
		queryOptions.setEmbed(embed);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		// The second argument is passed as 0; the assembler below gets the full array together
		// with the query options.
		IBMSVCVolume[] volumes = client.getIbmsvcProvider().getVolumes(client, 0);

		VolumesResource resource = volumesResourceAssembler.toCatalogResource(ibmSvcId, volumes, queryOptions);
		return new ResponseEntity<VolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET /volume?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/volume" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VolumesResource> getVolumesEx(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// No node id is in the path, so no per-node permission check runs here.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorters);
		queryOptions.setEmbed(embed);

		// Built with a null node id; each volume is looked up only by the primary key values taken
		// from the filter.
		IBMSVCClient client = createIBMSVCClientCatalog(null);
		List<IBMSVCVolume> volumesFilter = new ArrayList<IBMSVCVolume>();
		// Only a "pk" filter with the IN operator selects volumes; no filter, another property or
		// another operator leaves the list empty, so an empty collection is returned rather than
		// every volume.
		if (filters != null) {
			if (filters.getFilter("pk") != null && filters.getFilter("pk").getOp() != null) {
				String pkValueList = filters.getFilter("pk").getValue();
				String op = filters.getFilter("pk").getOp();
				if (op.equalsIgnoreCase(FilterOperator.IN.toString())) {
					// The value is split on commas with no trimming, so "a,b" yields lookups for
					// "a" and "b", while "a, b" yields "a" and " b". Duplicate keys are fetched
					// and added twice, and the list keeps the filter's order.
					String[] pkArray = pkValueList.split(",");
					for (String filterPk : pkArray) {
						// Whatever getVolume returns, including null, is added as is.
						IBMSVCVolume volume = client.getIbmsvcProvider().getVolume(client, filterPk);
						volumesFilter.add(volume);
					}
				}
			}
		}
		// Converts the collected list to an array of matching size for the assembler.
		IBMSVCVolume[] volumes = volumesFilter.toArray(new IBMSVCVolume[volumesFilter.size()]);
		VolumesResource resource = volumesResourceAssembler.toCatalogResource(volumes, queryOptions);
		return new ResponseEntity<VolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET /{ibmSvcId}/volume/{volumeId}?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/volume/{volumeId}" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VolumeDetailResource> getVolume(
			@PathVariable String ibmSvcId,
			@PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Permission is checked before the volume is fetched.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		IBMSVCVolume volume = client.getIbmsvcProvider().getVolume(client, volumeId);

		// Only the parameters chosen by getCatalogRelatedRequestParams reach the detail assembler,
		// not the whole query options.
		VolumeDetailResource resource = volumeDetailResourceAssembler.toCatalogResource(ibmSvcId, volume, ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		return new ResponseEntity<VolumeDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET /{ibmSvcId}/volume/{volumeId}/version?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/volume/{volumeId}/version" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VolumeVersionsResource> getVolumeVersions(
			@PathVariable String ibmSvcId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Permission is checked before the query options are built or the catalog is queried.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);

		// Same site narrowing as getIBMSVCs: null means no site was given, otherwise the list
		// holds every stored node in that site.
		String siteId = ibmsvcProviderHelper.getSiteIdFromQueryOptions(queryOptions);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}
		// Versions are looked up in the catalog by volume id across the chosen nodes, with the
		// copy type taken from the query options.
		IBMSVCVolume[] volumes = client.getIbmsvcProviderCatalog().getVolumeVersions(
				client, providerNodeIds,
				ibmsvcProviderHelper.getCopyTypeFromQueryOptions(queryOptions), volumeId);

		VolumeVersionsResource resource = volumeVersionsResourceAssembler
				.toResource(ibmSvcId, volumeId, volumes, queryOptions);
		return new ResponseEntity<VolumeVersionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET
	 * /{ibmSvcId}/volume/{volumeId}/flashcopy?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/volume/{volumeId}/flashcopy" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<FlashCopiesResource> getVolumeFlashCopies(
			@PathVariable String ibmSvcId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorter,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Permission is checked before the provider is asked for flash copies.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorter);
		queryOptions.setEmbed(embed);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		// Flash copies come from the live provider for the one volume, not from the catalog.
		IBMSVCFlashCopy[] flashCopies = client.getIbmsvcProvider().getFlashCopies(client, volumeId);

		FlashCopiesResource resource = flashCopiesResourceAssembler
				.toCatalogResource(ibmSvcId, volumeId, flashCopies, queryOptions);

		return new ResponseEntity<FlashCopiesResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET
	 * /{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<FlashCopyDetailResource> getVolumeFlashCopy(
			@PathVariable String ibmSvcId,
			@PathVariable String volumeId,
			@PathVariable String flashCopyId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Permission is checked before the single flash copy is fetched.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);

		// The flash copy is looked up by both volume id and flash copy id.
		IBMSVCFlashCopy flashCopy = client.getIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);

		FlashCopyDetailResource resource = flashCopyDetailResourceAssembler
				.toCatalogResource(ibmSvcId, volumeId, flashCopy, ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		return new ResponseEntity<FlashCopyDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET /{ibmSvcId}/version/{versionId}
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/version/{versionId}" }, produces = "application/json;charset=UTF-8")
	public ResponseEntity<Object> getNodeVersion(@PathVariable String ibmSvcId, @PathVariable String versionId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// This mapping has no params = "time", so it matches with or without that parameter.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);

		// The assembler gets the client itself and does its own lookup, so the response type
		// depends on what buildResource returns.
		Object resource = nodeObjectVersionDetailResourceAssembler.buildResource(client, ibmSvcId, versionId);

		return new ResponseEntity<Object>(resource, HttpStatus.OK);
	}

	/**
	 * GET /{ibmSvcId}/{resourceType}/{resourceId}/version/latest?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/{resourceType}/{resourceId}/version/latest" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<Object> getLatestVersions(@PathVariable String ibmSvcId, @PathVariable String resourceType,
			@PathVariable String resourceId,
			@RequestParam(value = "nothreat", required = false) boolean noThreat,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Permission is checked before any version lookup or job session read.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		Object objectNode = null;
		//sorter containing protection time sort in descending order
		Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");
		// The caller cannot sort this endpoint; only filters and the raw parameters come from the
		// request, and embed is null.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, null);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);

		// Only the "volume" resource type is looked up; for any other type objectNode stays null.
		if (resourceType.equals("volume")) {
			String siteId = ibmsvcProviderHelper.getSiteIdFromQueryOptions(queryOptions);
			List<String> providerNodeIds = null;
			if (siteId != null) {
				providerNodeIds = getProviderNodeIds(siteId);
			}
			IBMSVCVolume[] volumes = ibmsvcProviderCatalog.getVolumeVersions(client, providerNodeIds,
					ibmsvcProviderHelper.getCopyTypeFromQueryOptions(queryOptions), resourceId);

			VolumeVersionsResource resource = volumeVersionsResourceAssembler
					.toResource(ibmSvcId, resourceId, volumes, queryOptions);
			// An empty version list ends the request with IBMSVCVersionNotFoundException before
			// any scan check.
			if (resource.getVersions().getElements().size() < 1) {
				throw new IBMSVCVersionNotFoundException();
			}
			// With nothreat set, the first version in list order whose scan finished as "Done"
			// with no threats recorded is returned. If none qualifies, the first version that was
			// never scanned is returned, and if there is none of those either,
			// NoValidVersionCopyFound is thrown.
			if (noThreat) {
				VolumeResource nonScannedVersion = null;
				for (VolumeResource version : resource.getVersions().getElements()) {
					try {
						// A session id that is not a number throws here, and the catch below skips
						// that version.
						long sessionId = Long.parseLong(version.getSessionId());
						// A null DTO makes the next line throw, and that version is skipped too.
						JobsessionDTO dto = jobsessionDAO.getJobsession(sessionId);
						Boolean scanStarted = dto.getScanStarted();
						// A null scanStarted means the version was never scanned. Only the first
						// such version is kept as a fallback, and the loop then moves on in search
						// of a clean scanned one.
						if (scanStarted == null) {
							if (nonScannedVersion == null)
								nonScannedVersion = version;
							continue;
						}
						// scanStarted is known to be non-null here, so unboxing it cannot throw.
						// Versions with a scan started but not finished as "Done" are passed over
						// without becoming the fallback.
						if (scanStarted) {
							// Example: with versions [A scanStarted null, B scanStarted true,
							// status "Done", threats null], A becomes the fallback and B is
							// returned. If B had threatsDetected true, A would be returned. A null
							// scan status throws, and the version is skipped.
							if (dto.getScanStatus().equals("Done")
									&& (dto.getThreatsDetected() == null || !dto.getThreatsDetected())) {
								objectNode = version;
								break;
							}
						}
					} catch (Exception e) {
						// skip versions whose job session cannot be checked
					}
				}
				// The fallback is used only when no clean scanned version was found.
				if (objectNode == null) {
					if (nonScannedVersion == null) {
						throw new NoValidVersionCopyFound();
					}
					objectNode = nonScannedVersion;
				}
			}
			else {
				// Without nothreat, the first element is returned; this endpoint's options request
				// protectionTime in descending order.
				objectNode = resource.getVersions().getElements().get(0);
			}
		}
		return new ResponseEntity<Object>(objectNode, HttpStatus.OK);
	}

	/**
	 * Matches by equals on the given site id, so stored nodes with a null site id never match.
	 */
	private List<String> getProviderNodeIds(String siteId) {
		List<IBMSVC> ibmsvcs = ibmSvcStore.listAll();
		List<String> nodeIds = new ArrayList<String>();
		for (IBMSVC ibmsvc : ibmsvcs) {
			if (siteId.equals(ibmsvc.getSiteId())) {
				nodeIds.add(ibmsvc.getId());
			}
		}
		// Returns an empty list when no node matches; callers pass null only when no site was
		// given.
		return nodeIds;
	}

	/**
	 * GET /{ibmSvcId}/version/{versionId}/copy
	 */
	@RequestMapping(method = { RequestMethod.GET }, value = { "/{ibmSvcId}/version/{versionId}/copy" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<JsonNode> getVersionCopies(@PathVariable String ibmSvcId, @PathVariable String versionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Permission is checked before the site is resolved and the copies are assembled.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		// Filter, sort and embed go straight into the constructor here instead of being set
		// afterwards.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		String siteId = ibmsvcProviderHelper.getSiteIdFromQueryOptions(queryOptions);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}
		// The assembler gets the client and the node id list and does the copy lookup itself,
		// returning a raw JsonNode.
		JsonNode resource = versionCopysResourceAssembler.toResource(client, ibmSvcId, versionId, queryOptions, providerNodeIds);

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * GET /{ibmSvcId}/version/{versionId}/copy/{copyId}
	 */
	@RequestMapping(method = { RequestMethod.GET }, value = { "/{ibmSvcId}/version/{versionId}/copy/{copyId}" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VersionCopyResource> getVersionCopy(@PathVariable String ibmSvcId,
			@PathVariable String versionId, @PathVariable String copyId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		// The copy detail takes no filter, sort or embed; only the raw parameter map is carried.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		VersionCopyResource resource = versionCopyResourceAssembler.toResource(client, ibmSvcId, versionId,
				copyId, queryOptions);

		return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET
	 * /{ibmSvcId}/volume/{volumeId}/recoverypoint?time
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/{ibmSvcId}/volume/{volumeId}/recoverypoint" }, params = { "time" }, produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<NodeRecoveryPointsResource> getVolumeRecoveryPoints(
			@PathVariable String ibmSvcId,
			@PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorter,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Permission is checked before the catalog is asked for recovery points.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorter);
		queryOptions.setEmbed(embed);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		// The resource type is fixed to "volume", and the same value is passed to the assembler so
		// the two calls agree.
		IBMSVCRecoveryPoint[] recoveryPoints = ibmsvcProviderCatalog.getRecoveryPoints(client, "volume", volumeId);

		NodeRecoveryPointsResource resource = nodeRecoveryPointsResourceAssembler
				.toResource(ibmSvcId, "volume", volumeId, recoveryPoints, queryOptions);

		return new ResponseEntity<NodeRecoveryPointsResource>(resource, HttpStatus.OK);
	}

	/**
	 * GET /{ibmSvcId}/recoverypoint/{recoverypointId}
	 */
	@RequestMapping(method = { RequestMethod.GET }, value = { "/{ibmSvcId}/recoverypoint/{recoverypointId}" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeRecoveryPointDetailResource>
			getIBMSVCNodeRecoveryPoint(@PathVariable String ibmSvcId,
					@PathVariable String recoverypointId) {
		// Permission is checked before the recovery point is read.
		ibmSvcRegistar.verifyReadPermission(ibmSvcId);

		IBMSVCClient client = createIBMSVCClientCatalog(ibmSvcId);
		// The recovery point is looked up by its id alone, through the client made for this node.
		IBMSVCRecoveryPoint recoveryPoint = ibmsvcProviderCatalog.getIBMSVCRecoveryPoint(client, recoverypointId);

		NodeRecoveryPointDetailResource resource = nodeRecoveryPointDetailResourceAssembler
				.toResource(ibmSvcId, "recoverypoint", recoverypointId, recoveryPoint);

		return new ResponseEntity<NodeRecoveryPointDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * POST /query
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/query" }, produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<NodeQueryResource> query(
			@RequestBody @Valid IBMSVCQueryParams queryParams,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// No permission check runs here; the assembler gets the query body along with a map of
		// every stored node to its site.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		// Built from all stored nodes on each call.
		Map<String, String> nodeSiteMap = getNodeSiteMap();

		NodeQueryResource resource = this.nodeQueryResourceAssembler.toResource(queryParams, queryOptions,
				nodeSiteMap);
		return new ResponseEntity<NodeQueryResource>(resource, HttpStatus.OK);
	}

	/**
	 * POST /search?resourceType&caseSensitive
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/search" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VolumesResource> search(
			@RequestParam String resourceType,
			@RequestParam(required = false) boolean caseSensitive,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody Map<String, Object> searchParams) {

		// Makes sure the options always carry a "time" entry, defaulting to 0, because this
		// mapping does not require one from the caller as the GET mappings do. A supplied time is
		// kept.
		if (requestParams == null) {
			requestParams = new HashMap<String, Object>();
			requestParams.put("time", 0);
		}
		else if (!requestParams.containsKey("time")) {
			requestParams.put("time", 0);
		}
		// The options are built after the time default is added, so that entry is included.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		VolumesResource resource = null;
		// The match ignores case, so "Volume" and "VOLUME" are accepted; the search body goes to
		// the catalog unchanged.
		if (resourceType.equalsIgnoreCase("volume")) {
			IBMSVCClient client = createIBMSVCClientCatalog(null);
			IBMSVCVolume[] volumes = client.getIbmsvcProviderCatalog().searchVolumes(client, caseSensitive, searchParams);
			resource = volumesResourceAssembler.toSearchResource(volumes, queryOptions);

		} else {
			// Any other resource type is rejected with IBMSVCInvalidInputException before a client
			// is built.
			throw new IBMSVCInvalidInputException();
		}
		return new ResponseEntity<VolumesResource>(resource, HttpStatus.OK);
	}
}
