/*
 * Serves read-only REST lookups, taken from the catalog, of EMCVNX servers and their filesystems,
 * LUNs, snapshots, versions, copies and recovery points, plus POST endpoints for catalog query and
 * search. Most per-server handlers follow one path: check read permission for the server, pack the
 * filter, sort and embed parameters into a BaseQueryOptions, build a per-request EMCVNXClient
 * carrying the caller's session, fetch data through the catalog provider, hand it to a resource
 * assembler, and often write an audit entry before answering 200. When a site filter is present,
 * the local EMCVNX store turns the site id into the list of provider node ids that limits the
 * catalog lookup. The injected collaborators are shared across requests, while a new client object
 * is built on each call.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXQueryParams;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXStore;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXResource;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXsResource;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.NodeObjectVersionDetailResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.NodeQueryResource;
import com.seldevel.ecx.api.emcvnx.resource.NodeQueryResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.NodeRecoveryPointDetailResource;
import com.seldevel.ecx.api.emcvnx.resource.NodeRecoveryPointDetailResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.NodeRecoveryPointsResource;
import com.seldevel.ecx.api.emcvnx.resource.NodeRecoveryPointsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.NodeSearchResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.VersionCopyResource;
import com.seldevel.ecx.api.emcvnx.resource.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResource;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemVersionsResource;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemVersionsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemsResource;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResource;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunVersionsResource;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunVersionsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunsResource;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotResource;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotsResource;
import com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXVersionNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Spring MVC controller whose endpoints return resources built by the injected assemblers. Every
 * GET mapping that lists params "time" matches only requests that carry a time query parameter;
 * the version detail, copy and recovery point detail mappings do not require it.
 */
@Controller
public class EMCVNXCatalogController {
	
	@Autowired
	private EMCVNXUtils emcvnxUtils;	

	/**
	 * Shared catalog provider. Some handlers call it directly, and createEMCVNXClientCatalog also
	 * places it into every client, so both routes reach the same object.
	 */
	@Autowired
	private EMCVNXProviderCatalog emcvnxProviderCatalog;	
	
	/**
	 * Receives its URLs in initialize, keyed by this controller's class.
	 */
	@Autowired
	private RestClient emcvnxRestClient;
	
	@Autowired
	private EnumMessageSource logMessages;
	
	/**
	 * Supplies the caller's session id, both to each EMCVNXClient and to every audit entry written
	 * here.
	 */
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private NodeQueryResourceAssembler nodeQueryResourceAssembler;
	
	@Autowired
	private NodeSearchResourceAssembler nodeSearchResourceAssembler;

	@Autowired
	private EMCVNXsResourceAssembler emcvnxsResourceAssembler;

	@Autowired
	private EMCVNXResourceAssembler emcvnxResourceAssembler;		
	
	/**
	 * Its verifyReadPermission call is the first step of every handler that takes an emcvnxId path
	 * variable, so the permission check runs before any catalog access.
	 */
	@Autowired
	private EMCVNXRegistar emcvnxRegistar;

	/**
	 * Local list of registered EMCVNX servers. It is only read here, through listAll, whenever a
	 * site-to-node or node-to-site mapping is needed.
	 */
	@Autowired
	private EMCVNXStore emcvnxStore;
	
	@Autowired
	private FilesystemsResourceAssembler filesystemsResourceAssembler;

	@Autowired
	private FilesystemResourceAssembler filesystemResourceAssembler;	
	
	@Autowired
	private LunsResourceAssembler lunsResourceAssembler;
	
	@Autowired
	private LunResourceAssembler lunResourceAssembler;	
	
	@Autowired
	private SnapshotsResourceAssembler snapshotsResourceAssembler;
	
	@Autowired
	private SnapshotResourceAssembler snapshotResourceAssembler;		
	
	@Autowired
	private LunVersionsResourceAssembler lunVersionsResourceAssembler;
	
	@Autowired
	private FilesystemVersionsResourceAssembler filesystemVersionsResourceAssembler;
	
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
	 * Per-node permission check, used by getEMCVNXs to drop servers the caller may not view. The
	 * single-server endpoints rely on emcvnxRegistar.verifyReadPermission instead.
	 */
	@Autowired
	private EMCVNXRbac rbac;
	
	/**
	 * Audit entries are written after the resource has been built, so a request that throws
	 * earlier leaves no entry.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	/**
	 * Created here rather than injected. Its RETRIEVED_ALL and RETRIEVED_RESOURCE fields serve as
	 * MessageFormat patterns for the audit text.
	 */
	private OperationMessages om = new OperationMessages();	
	
	/**
	 * Initializes the REST client URLs for this controller.
	 */
	@PostConstruct
	public void initialize() {
		// Runs after injection has finished, so emcvnxRestClient is already set when it is given
		// this class to take its URLs from.
		emcvnxRestClient.setUrls(EMCVNXCatalogController.class);
	}
	
	/**
	 * Builds a fresh client for each request. It wires in the catalog-mode provider from
	 * emcvnxUtils, the shared emcvnxProviderCatalog and the caller's session id, so calling
	 * client.getEmcvnxProviderCatalog() and using the field reach the same catalog. getEMCVNXs
	 * passes null for emcvnxId, because its lookup spans many nodes.
	 */
	private EMCVNXClient createEMCVNXClientCatalog(String emcvnxId) {
		EMCVNXClient client = new EMCVNXClient(null);
		client.setEmcvnxProvider(emcvnxUtils.getCatalogEmcvnxProvider());
		client.setEmcvnxProviderCatalog(emcvnxProviderCatalog);
		client.setSessionId(securityHelper.getSessionId());
		client.setEmcvnxId(emcvnxId);
		return client;
	}
	
	/**
	 * Maps every stored EMCVNX id to its site id for the query endpoint. If two stored entries
	 * shared an id, the later one in listAll order would win, because HashMap.put replaces the
	 * earlier value.
	 */
	private Map<String, String> getNodeSiteMap() {
		Map<String, String> map = new HashMap<>();
		List<EMCVNX> emcvnxs = emcvnxStore.listAll();
		for (EMCVNX emcvnx : emcvnxs) {
			map.put(emcvnx.getId(), emcvnx.getSiteId());
		}
		return map;
	}
	
	/**
	 * Returns the ids of stored servers whose site id equals siteId, in listAll order. For
	 * example, with stored A in site s1, B in s2 and C in s1, siteId s1 gives [A, C], and an
	 * unmatched site gives an empty list. siteId must be non-null because equals is called on it,
	 * which is why every caller checks it first; a server with a null site id never matches.
	 */
	private List<String> getProviderNodeIds(String siteId) {
		List<EMCVNX> emcvnxs = emcvnxStore.listAll();
		List<String> nodeIds = new ArrayList<>();
		for (EMCVNX emcvnx : emcvnxs) {
			if (siteId.equals(emcvnx.getSiteId())) {
				nodeIds.add(emcvnx.getId());
			}
		}
		return nodeIds;
	}
	
	/**
	 * Lists the EMCVNX servers from the catalog that the user may view.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<EMCVNXsResource> getEMCVNXs(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		// Spring binds the whole query string into the unnamed requestParams map, so the options
		// start from every raw parameter and then receive the parsed filter, sort and embed
		// objects.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);	
		
		// Without a site filter providerNodeIds stays null and is passed on as null. With a site
		// filter it holds only that site's stored node ids, which may be an empty list.
		String siteId = EMCVNXProviderHelper.getSiteIdFromQueryOptions(filters);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}		
		
		EMCVNXClient client = createEMCVNXClientCatalog(null);
		EMCVNXSystemInfo[] sysinfos = emcvnxProviderCatalog.getEmcvnxNodes(client, providerNodeIds);
		
		// RBAC, removing EMCVNXs that the user does not have View permission
		List<EMCVNXSystemInfo> emcvnxSysinfos = new ArrayList<>();
		// A node is kept only if rbac grants emcvnx.view on its provider node id. With three
		// catalog nodes of which one is viewable, the response lists one server. The filtering
		// runs after the catalog lookup, so the assembler sees only the nodes that passed.
		for (EMCVNXSystemInfo emcvnxSysinfo : sysinfos) {
			if (rbac.hasPermission(emcvnxSysinfo.getProviderNodeId(), "emcvnx.view")) {
				emcvnxSysinfos.add(emcvnxSysinfo);
			}
		}
		
		// The filtered list is copied back into an array because the assembler takes
		// EMCVNXSystemInfo[].
		EMCVNXsResource resource = emcvnxsResourceAssembler.toResource(emcvnxSysinfos.toArray(new EMCVNXSystemInfo[0]), queryOptions);
		// Reached only when the lookup and the assembler returned without throwing, so failed
		// listings are not audited.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL,"EMCVNX servers from catalog"), securityHelper.getSessionId());		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Returns the EMCVNX server with the given id from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<EMCVNXResource> getEMCVNX(
			@PathVariable String emcvnxId,
			@RequestParam(required = false) Map<String, Object> requestParams){
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// The client carries this server id, and the same id is also passed explicitly to
		// getEmcvnxNodeById.
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		EMCVNXResource resource = emcvnxResourceAssembler.toResource(sysInfo, queryOptions);
		// The name in the audit text comes from the built resource, so the resource has to be
		// assembled before this line.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog EMCVNX server", resource.getName()), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Returns the filesystems for the virtual Node id from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/filesystem", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<FilesystemsResource> getFileSystems(
			@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorters);
		queryOptions.setEmbed(embed);		

		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// A null Filters object reaches the provider as a null list rather than an empty one.
		// Otherwise the parsed filter array is wrapped by Arrays.asList into a fixed-size list.
		List<EMCVNXFileSystem> fileSystems = client.getEmcvnxProvider().getFileSystems(client, filters != null ? Arrays.asList(filters.getFilters()) : null);
		FilesystemsResource resource = filesystemsResourceAssembler.toCatalogResource(emcvnxId, fileSystems, queryOptions);
		// The server record is fetched here only so that its name can appear in the audit message;
		// the response does not use it.
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all filesystems for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());
		return new ResponseEntity<FilesystemsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns the filesystem for the virtual Node id from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/filesystem/{fsId}", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<FilesystemResource> getFileSystem(
			@PathVariable String emcvnxId,
			@PathVariable String fsId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		EMCVNXFileSystem fileSystem = client.getEmcvnxProvider().getFileSystem(client, fsId);		
		// Single-item responses pass the options through
		// EMCVNXProviderHelper.getCatalogRelatedRequestParams instead of handing over the raw
		// query options.
		FilesystemResource resource = filesystemResourceAssembler.toCatalogResource(emcvnxId, fileSystem, EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		// The filesystem name is read from the assembled resource, so the audit line depends on
		// the assembler having filled getFilesystem().
		httpAuditLogger.logAuditMessage("GET", "Retrieved filesystem  " + resource.getFilesystem().getName() + " for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}	

	
	/**
	 * Returns the list of filesystem versions based on the criteria.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/filesystem/{fsId}/version", params = {
			"time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<FilesystemVersionsResource> getFileSystemVersions(@PathVariable String emcvnxId,
			@PathVariable String fsId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		
		// Uses the same site-to-node resolution as getEMCVNXs: null when no site filter was given,
		// otherwise the ids of that site's stored servers.
		String siteId = EMCVNXProviderHelper.getSiteIdFromQueryOptions(filters);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}
		// The versions come from the catalog, limited to providerNodeIds when a site filter was
		// given, and are keyed by fsId only; emcvnxId enters through the client.
		List<EMCVNXFileSystem> fileSystems = client.getEmcvnxProviderCatalog().getFileSystemVersions(client, providerNodeIds, fsId);
		FilesystemVersionsResource resource = filesystemVersionsResourceAssembler.toResource(emcvnxId, fsId, fileSystems, queryOptions);
		// The current filesystem is looked up from the provider only to get its name for the audit
		// text; the versions response does not use it.
		EMCVNXFileSystem fileSystem = client.getEmcvnxProvider().getFileSystem(client, fsId);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved versions for filesystem  " + fileSystem.getName() + " for emcvnx server " + sysInfo.getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<FilesystemVersionsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * List Filesystem- specific recovery points.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/filesystem/{fsId}/recoverypoint", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public ResponseEntity<NodeRecoveryPointsResource> getFileSystemRecoveryPoints(
			@PathVariable String emcvnxId,
			@PathVariable String fsId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorter,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorter);
		queryOptions.setEmbed(embed);		
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// The "filesystem" type literal is passed both to the catalog lookup and to the assembler,
		// and getLunRecoveryPoints uses "lun" in the same two places, so the pair must change
		// together.
		EMCVNXRecoveryPoint[] recoveryPoints = emcvnxProviderCatalog.getRecoveryPoints(client, "filesystem", fsId);
		NodeRecoveryPointsResource resource = nodeRecoveryPointsResourceAssembler.toResource(emcvnxId, "filesystem", fsId, recoveryPoints, queryOptions);
		// As in getFileSystemVersions, this lookup and the server lookup on the next line feed
		// only the audit message.
		EMCVNXFileSystem fileSystem = client.getEmcvnxProvider().getFileSystem(client, fsId);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved recovery points for filesystem  " + fileSystem.getName() + " for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());
		return new ResponseEntity<NodeRecoveryPointsResource>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Returns the LUNs for the virtual Node id from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<LunsResource> getLuns(
			@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorters);
		queryOptions.setEmbed(embed);		
		
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// Uses the same null-or-wrapped filter conversion as getFileSystems, but the provider
		// returns an array of LUNs here instead of a list.
		EMCVNXLun []luns = client.getEmcvnxProvider().getLuns(client, filters != null ? Arrays.asList(filters.getFilters()) : null);
		LunsResource resource = lunsResourceAssembler.toCatalogResource(emcvnxId, luns, queryOptions);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all LUNs for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());
		return new ResponseEntity<LunsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns the LUN for the virtual Node id from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun/{lunId}", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<LunResource> getLun(
			@PathVariable String emcvnxId,
			@PathVariable String lunId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		EMCVNXLun lun = client.getEmcvnxProvider().getLun(client, lunId);
		// Like getFileSystem, this narrows the options through getCatalogRelatedRequestParams
		// before assembling the single LUN.
		LunResource resource = lunResourceAssembler.toCatalogResource(emcvnxId, lun, EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved LUN " + resource.getName() + " for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}	

	/**
	 * Returns the list of LUN versions based on the criteria.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun/{lunId}/version", params = {
			"time" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<LunVersionsResource> getLunVersions(@PathVariable String emcvnxId,
			@PathVariable String lunId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		
		String siteId = EMCVNXProviderHelper.getSiteIdFromQueryOptions(filters);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}			
		
		// Unlike the filesystem version lookup, the LUN lookup also takes a copy type read from
		// the query options, in addition to the optional site-limited node ids.
		EMCVNXLun []luns = client.getEmcvnxProviderCatalog().getLunVersions(client, providerNodeIds, EMCVNXProviderHelper.getCopyTypeFromQueryOptions(queryOptions), lunId);
		LunVersionsResource resource = lunVersionsResourceAssembler.toResource(emcvnxId, lunId, luns, queryOptions);
		// Fetched only for its name in the audit line that follows.
		EMCVNXLun lun = client.getEmcvnxProvider().getLun(client, lunId);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved versions for LUN " + lun.getName() + " for emcvnx server " + sysInfo.getName(),
				securityHelper.getSessionId());		
		return new ResponseEntity<LunVersionsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * List LUN-specific recovery points.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/lun/{lunId}/recoverypoint", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public ResponseEntity<NodeRecoveryPointsResource> getLunRecoveryPoints(
			@PathVariable String emcvnxId,
			@PathVariable String lunId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorter,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sorter);
		queryOptions.setEmbed(embed);		
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// The "lun" literal marks the object type for both the catalog call and the assembler,
		// mirroring the filesystem recovery point handler.
		EMCVNXRecoveryPoint[] recoveryPoints = emcvnxProviderCatalog.getRecoveryPoints(client, "lun", lunId);
		NodeRecoveryPointsResource resource = nodeRecoveryPointsResourceAssembler.toResource(emcvnxId, "lun", lunId, recoveryPoints, queryOptions);
		return new ResponseEntity<NodeRecoveryPointsResource>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Returns the snapshots for the virtual Node id, optionally limited to a LUN or filesystem.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/snapshot", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public ResponseEntity<SnapshotsResource> getSnapshots(
			@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorter,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		// The four-argument constructor takes filters, sorter and embed directly instead of
		// through the setter calls used in other handlers.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorter, embed);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// The snapshot list is narrowed to a single parent id taken from the filters, as resolved
		// by getParentId.
		EMCVNXSnapshot []snapshots = client.getEmcvnxProvider().getSnapshots(client, getParentId(client, filters));
		SnapshotsResource resource = snapshotsResourceAssembler.toCatalogResource(emcvnxId, snapshots, queryOptions);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all snapshots for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());		
		return new ResponseEntity<SnapshotsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Takes the parent id from the "lunId" filter, or else from the "filesystemId" filter.
	 */
	private String getParentId(EMCVNXClient client, Filters filters) {
		
		// A lunId filter takes precedence over a filesystemId filter. With lunId=L1 and
		// filesystemId=F1 both set, L1 is returned and the filesystem filter is ignored. The
		// filesystemId filter is read only when lunId yields null, and its result is returned as
		// it comes.
		String lunId = EMCVNXProviderHelper.getFilterValueFromQueryOptions("lunId", filters);
		if (lunId != null) {
			return lunId;
		}
		
		return EMCVNXProviderHelper.getFilterValueFromQueryOptions("filesystemId", filters);	
	}	
	
	/**
	 * Returns the snapshot for the virtual Node id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/snapshot/{snapshotId}", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity<SnapshotResource> getSnapshot(
			@PathVariable String emcvnxId,
			@PathVariable String snapshotId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// null is passed before snapshotId, so unlike getSnapshots no parent id from the filters
		// is supplied.
		EMCVNXSnapshot snapshot = client.getEmcvnxProvider().getSnapshot(client, null, snapshotId);
		SnapshotResource resource = snapshotResourceAssembler.toCatalogResource(emcvnxId, snapshot, EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved snapshot " + resource.getName() + " for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns the details of a LUN or filesystem version from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/version/{versionId}", produces = {"application/json;charset=UTF-8" })
	public ResponseEntity<Object> getNodeVersion(
			@PathVariable String emcvnxId,
			@PathVariable String versionId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// The assembler takes the client and both ids and returns a plain Object, which is why
		// this endpoint's response body is typed as Object.
		Object resource = nodeObjectVersionDetailResourceAssembler.buildResource(client, emcvnxId, versionId);
		EMCVNXSystemInfo sysInfo = emcvnxProviderCatalog.getEmcvnxNodeById(client, emcvnxId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved emcvnx node version for emcvnx server " + sysInfo.getName(), securityHelper.getSessionId());		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Returns the newest version of a LUN or filesystem from the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/{resourceType}/{resourceId}/version/latest", params = { "time" }, produces = {"application/json;charset=UTF-8" })
	public ResponseEntity<Object> getLatestVersions(
			@PathVariable String emcvnxId,
			@PathVariable String resourceType,
			@PathVariable String resourceId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
        // The request's own sort parameter is not read. A fixed descending protectionTime sorter
        // goes into the options so that element 0 of the assembled versions is taken as the
        // newest. If the assembler applies it, versions at protection times 100, 300 and 200 come
        // out as 300, 200, 100, and the 300 version is returned.
        Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");		
		// Embed is null because this endpoint has no embed parameter; the caller's filters are
		// kept, so site and copy-type filtering still apply.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, null);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		Object objectNode = null;
		
		String siteId = EMCVNXProviderHelper.getSiteIdFromQueryOptions(filters);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}		
		
		// resourceType is compared case-sensitively with "lun" and "filesystem". Any other value
		// matches neither branch, so objectNode stays null in the 200 response.
		if (resourceType.equals("lun")) {
			// Uses the copy type from the options exactly as getLunVersions does, so both
			// endpoints narrow LUN versions the same way.
			EMCVNXLun []luns = emcvnxProviderCatalog.getLunVersions(client, providerNodeIds, EMCVNXProviderHelper.getCopyTypeFromQueryOptions(queryOptions), resourceId);
			LunVersionsResource resource = lunVersionsResourceAssembler.toResource(emcvnxId, resourceId, luns, queryOptions);
			// An empty version list raises EMCVNXVersionNotFoundException. The check also keeps
			// get(0) from throwing IndexOutOfBoundsException on an empty list.
			if (resource.getVersions().getElements().size() < 1) {
				throw new EMCVNXVersionNotFoundException();
			}
			// Only the first version element is returned, not the whole versions resource with its
			// paging and links.
			objectNode = resource.getVersions().getElements().get(0);			
		} else if (resourceType.equals("filesystem")) {
			// The filesystem branch takes no copy type, matching getFileSystemVersions.
			List<EMCVNXFileSystem> fileSystems = emcvnxProviderCatalog.getFileSystemVersions(client, providerNodeIds, resourceId);
			FilesystemVersionsResource resource = filesystemVersionsResourceAssembler.toResource(emcvnxId, resourceId, fileSystems, queryOptions);
			if (resource.getVersions().getElements().size() < 1) {
				throw new EMCVNXVersionNotFoundException();
			}	
			objectNode = resource.getVersions().getElements().get(0);			
		}	
		return new ResponseEntity<>(objectNode, HttpStatus.OK);		
	}		
	
	/**
	 * Return list of copies of a specific version in catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/version/{versionId}/copy", produces = {"application/json;charset=UTF-8" })
	public HttpEntity<JsonNode> getVersionCopies(
			@PathVariable String emcvnxId,
			@PathVariable String versionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		
		// Uses the same site-to-node resolution as the other handlers, so without a site filter
		// the assembler receives null node ids.
		String siteId = EMCVNXProviderHelper.getSiteIdFromQueryOptions(filters);
		List<String> providerNodeIds = null;
		if (siteId != null) {
			providerNodeIds = getProviderNodeIds(siteId);
		}		
		
		// The assembler receives the client and the node id list and returns raw JSON, so no typed
		// resource is built here and no audit entry is written.
		JsonNode resource = versionCopysResourceAssembler.toResource(client, emcvnxId, versionId, queryOptions, providerNodeIds);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Return a copy resource for a specific version and a copy id in catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/version/{versionId}/copy/{copyId}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<VersionCopyResource> getVersionCopy(
			@PathVariable String emcvnxId,
			@PathVariable String versionId,
			@PathVariable String copyId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		// All three option slots are null because this endpoint accepts no filter, sort or embed
		// parameters.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);

		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		VersionCopyResource resource = versionCopyResourceAssembler.toResource(client, emcvnxId, versionId, copyId,
				queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}	

	/**
	 * Return detailed information about a specific recovery point.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/recoverypoint/{recoverypointId}", produces = {"application/json;charset=UTF-8" })
	public HttpEntity<NodeRecoveryPointDetailResource> getEMCVNXNodeRecoveryPoint(
			@PathVariable String emcvnxId,
			@PathVariable String recoverypointId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		EMCVNXClient client = createEMCVNXClientCatalog(emcvnxId);
		// Looked up by id alone through the catalog. The "recoverypoint" literal passed to the
		// assembler labels the kind of object, just as "lun" and "filesystem" do for the listing
		// endpoints.
		EMCVNXRecoveryPoint recoveryPoint = emcvnxProviderCatalog.getEMCVNXRecoveryPoint(client, recoverypointId);
		NodeRecoveryPointDetailResource resource = nodeRecoveryPointDetailResourceAssembler.toResource(emcvnxId, "recoverypoint", recoverypointId, recoveryPoint);
		return new ResponseEntity<NodeRecoveryPointDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns the search results for VNX server based on the criteria passed.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/query", produces = {"application/json;charset=UTF-8" })
	public ResponseEntity<NodeQueryResource> query(
			@RequestBody @Valid EMCVNXQueryParams queryParams,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		// There is no per-server permission call here because the request names no single server.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		
		// The node-to-site map is rebuilt from the store on every query and handed to the
		// assembler together with the request body, which @Valid has Spring validate before this
		// method runs.
		Map<String, String> nodeSiteMap = getNodeSiteMap();
		NodeQueryResource resource = nodeQueryResourceAssembler.toResource(queryParams, queryOptions, nodeSiteMap);
		return new ResponseEntity<NodeQueryResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Searches catalog resources of the given type with the passed search parameters.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/search", produces = {"application/json;charset=UTF-8"})
	public ResponseEntity<BaseResourceSupport> search(
			@RequestParam String resourceType,
			@RequestParam(required = false) boolean caseSensitive,
			@RequestBody Map<String, String> searchParams,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		// caseSensitive is a primitive boolean, so Spring treats a missing parameter as false.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		// The assembler picks the search behaviour from resourceType and receives the raw search
		// body map unchanged.
		BaseResourcesSupport support = nodeSearchResourceAssembler.toResource(resourceType,
				caseSensitive, searchParams, queryOptions);
		// The raw ResponseEntity skips generic type checking of the BaseResourcesSupport result
		// against the declared BaseResourceSupport body type.
		return new ResponseEntity(support, HttpStatus.OK);
	}
}
