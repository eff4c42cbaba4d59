/*
 * Serves catalog views of application servers and of their volumes, disks, versions, version
 * copies, protection points and recovery points as JSON, plus one endpoint that starts an
 * inventory job, a query and a search. Most server, volume and disk endpoints come in pairs: the
 * ones mapped with a "from" parameter read from HLO, and the ones mapped with "time" read from the
 * recovery database. Both kinds delegate to shared private helpers and pass the parameter name as
 * a type string. Each helper checks read permission on the server, picks the provider call by that
 * type, and hands the result to a resource assembler together with a "?from=…" or "?time=…" suffix
 * for links. Version, copy, protection-point and recovery-point endpoints skip the source switch
 * and go straight to the provider or an assembler; the "NoAppServer" variants reuse the full
 * handlers with a null server id.
 */
package com.seldevel.ecx.api.applicationserver.controller;

import com.seldevel.ecx.api.applicationserver.domain.ApplicationProvider;
import com.seldevel.ecx.api.applicationserver.domain.ApplicationResourceQuery;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationDiskDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationVersionDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationVolumeDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.resource.AppServerCommonResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerResource;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerVersionsResource;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServersResource;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServersResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.disk.ApplicationDiskResource;
import com.seldevel.ecx.api.applicationserver.resource.disk.ApplicationDiskResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.disk.ApplicationDisksResource;
import com.seldevel.ecx.api.applicationserver.resource.disk.ApplicationDisksResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.disk.ApplicationServerDiskInfo;
import com.seldevel.ecx.api.applicationserver.resource.protectionpoint.ProtectionPointResource;
import com.seldevel.ecx.api.applicationserver.resource.protectionpoint.ProtectionPointResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.protectionpoint.ProtectionPointsResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.query.ApplicationQueryResource;
import com.seldevel.ecx.api.applicationserver.resource.recoverypoint.ApplicationRecoveryPointResource;
import com.seldevel.ecx.api.applicationserver.resource.recoverypoint.ApplicationRecoveryPointResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.api.applicationserver.resource.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.versioncopy.VersionCopySitesResource;
import com.seldevel.ecx.api.applicationserver.resource.versioncopy.VersionCopySitesResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.versioncopy.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.volume.ApplicationVolumeResource;
import com.seldevel.ecx.api.applicationserver.resource.volume.ApplicationVolumeResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.volume.ApplicationVolumesResource;
import com.seldevel.ecx.api.applicationserver.resource.volume.ApplicationVolumesResourceAssembler;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerVolumeInfo;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRegistar;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerInvalidArgumentException;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Catalog endpoints for application servers, their volumes and disks, read
 * either from HLO ("from=hlo") or from the recovery database ("time").
 */
@Controller
@RequestMapping(produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
public class ApplicationServerCatalogController {

	/**
	 * Called first in each server, volume and disk helper, so the read-permission check on the
	 * server id always runs before the provider is asked for data.
	 */
	@Autowired
	private ApplicationServerRegistar applicationServerRegistar;

	/**
	 * Source of the catalog data used here: HLO and recovery lookups for servers, volumes and
	 * disks, version lists, single and latest versions, and the mount-point and disk searches.
	 */
	@Autowired
	private ApplicationProvider provider;

	/**
	 * Builds the associated-options resource returned by the volume options endpoint from the path
	 * segments, the options and a fixed query suffix.
	 */
	@Autowired
	private AppServerCommonResourceAssembler appCommonResourceAssembler;

	/*********************ResourceAssembler*******************/
	/**
	 * RA for Application Server
	 */
	@Autowired
	private ApplicationServerResourceAssembler applicationServerResourceAssembler;

	/**
	 * RA for Application Servers
	 */
	@Autowired
	private ApplicationServersResourceAssembler applicationServersResourceAssembler;
	/**
	 * RA for Application Volumes
	 */
	@Autowired
	private ApplicationVolumesResourceAssembler applicationVolumesResourceAssembler;
	/**
	 * RA for Application Volume
	 */
	@Autowired
	private ApplicationVolumeResourceAssembler applicationVolumeResourceAssembler;
	/**
	 * RA for Application Disks
	 */
	@Autowired
	private ApplicationDisksResourceAssembler applicationDisksResourceAssembler;
	/**
	 * RA for Application Disk
	 */
	@Autowired
	private ApplicationDiskResourceAssembler applicationDiskResourceAssembler;
	/**
	 * RA for version copy
	 */
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;

	/**
	 * RA for version copies
	 */
	@Autowired
	private VersionCopysResourceAssembler versionCopysResourceAssembler;

	/**
	 * RA for version copy site
	 */
	@Autowired
	private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;

	/**
	 * RA for recovery point
	 */
	@Autowired
	private ApplicationRecoveryPointResourceAssembler applicationRecoveryPointResourceAssembler;

	/**
	 * RA for protection points
	 */
	@Autowired
	private ProtectionPointsResourceAssembler protectionPointsResourceAssembler;

	/**
	 * RA for protection point
	 */
	@Autowired
	private ProtectionPointResourceAssembler protectionPointResourceAssembler;

	// ==========Query
	@Autowired
	private ApplicationResourceQuery applicationResourceQuery;
	
	// resourceAssociation
	@Autowired
	private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;

	/**
	 * Supplies the name repository that the volume options endpoint passes to the association
	 * factory whenever it creates the "application" repository.
	 */
	@Autowired
	private ApplicationResourceAssociation resourceAssociation; 
	

	/*****************
	 * from=HLO
	 *************************/

	/**
	 * Get all application servers from HLO
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationServersResource> getApplicationServersFromHLO(
			@RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The literal "from" tells the helper which request parameter to read. A value of "hlo" in
		// any letter case selects the HLO provider; any other value leaves the server array null,
		// and that null goes on to the assembler.
		ApplicationServersResource resource = getApplicationServers(filters, sorters, embed, requestParams,
				"from");
		// Wraps whatever the helper assembled, always with status 200.
		return new ResponseEntity<ApplicationServersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get application server by id from HLO
	 * 
	 * @param appServerId
	 *            : id of application server
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationServerResource> getApplicationServerFromHLO(@PathVariable String appServerId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// One parameter name drives both the link suffix and the source selection below, so the
		// two cannot disagree about which parameter was read.
		String from = "from";
		// With "?from=hlo" this yields "?from=hlo"; the assembler puts that suffix on the links of
		// the returned server resource.
		String fromParam = getTypeString(from, requestParams);
		// Checks read permission and then loads the server from HLO. Here the value must equal
		// "hlo" exactly; any other value leaves the server null and raises
		// ApplicationServerDoesNotExistException.
		ApplicationServer server = getApplicationServer(appServerId, requestParams, from);
		// The assembler only receives an existing server, because the lookup above throws rather
		// than returning null.
		ApplicationServerResource resource = this.applicationServerResourceAssembler.toCatalogResource(server,
				fromParam);
		return new ResponseEntity<ApplicationServerResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get volumes belongs to application server from HLO
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @param appServerId
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/volume", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })

	public HttpEntity<ApplicationVolumesResource> getApplicationVolumesFromHLO(
			@RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams, @PathVariable String appServerId) {
		// Delegates with the "from" type. The helper checks permission, fetches volumes from HLO
		// when from is "hlo" in any case, and chooses the session-aware assembler when the filter
		// holds a sessionId.
		ApplicationVolumesResource resource = getApplicationVolumes(appServerId, filters, sorters, embed, requestParams,
				"from");
		// Returns 200 even when the helper found no volumes source, since the assembled resource
		// is passed through unchanged.
		return new ResponseEntity<ApplicationVolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get volume from HLO which belongs to specified application server by volume
	 * id
	 * 
	 * @param appServerId:
	 *            id of application server
	 * @param volumeId:
	 *            id of volume
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/volume/{volumeId}", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationVolumeResource> getApplicationVolumeFromHLO(@PathVariable String appServerId,
			@PathVariable String volumeId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// The mapping only matches when a "from" parameter is present, so this lookup reads the
		// caller's value directly.
		String from = "from";
		String fromValue = (String) requestParams.get(from);

		// Permission and existence are both checked inside the helper; if no volume is found it
		// throws ApplicationVolumeDoesNotExistException and nothing is assembled.
		ApplicationServerVolumeInfo volume = getApplicationVolume(appServerId, volumeId, requestParams, from);

		// The suffix is built the same way as in getTypeString: with from=hlo the links get
		// "?from=hlo", and with no value they get just "?from".
		ApplicationVolumeResource resource = this.applicationVolumeResourceAssembler.toCatalogResource(appServerId,
				volume, fromValue != null ? "?" + from + "=" + fromValue : "?" + from);
		return new ResponseEntity<ApplicationVolumeResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get the options associated with a volume from HLO
	 * 
	 * @param request
	 * @param appServerId:
	 *            id of application server
	 * @param volumeId:
	 *            id of volume
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/volume/{volumeId}/options", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<AssociatedOptionsResource> getOptionsForApplicationVolume(HttpServletRequest request,
			@PathVariable String appServerId, @PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Fixed parameter name; the only value that gets past the volume lookup below is "hlo".
		String from = "from";
		// Reuses the volume lookup for its permission and existence checks. A from value other
		// than exactly "hlo" ends here with ApplicationVolumeDoesNotExistException.
		ApplicationServerVolumeInfo volume = getApplicationVolume(appServerId, volumeId, requestParams, from);
		// URL obtained from the incoming request via HttpUtil. It is handed to the association
		// repository together with the volume's metadata path.
		URL serverURL = HttpUtil.getServerURL(request);

		// A fresh repository named "application" is created on every call, backed by the name
		// repository that resourceAssociation provides.
		ResourceAssociationRepository appAssociation = resourceAssociationRepositoryFactory.createRepository(
				"application", this.resourceAssociation.createNameRepository());
		// Options are keyed by the volume's metadata path, which is why the volume has to be
		// loaded first rather than using volumeId directly.
		AssociatedOptions associatedOptions = appAssociation.getAssociatedOptions(volume.getMetadataPath(), serverURL);
		
		// Path segments appServerId, "volume" and volumeId, which the assembler uses to place the
		// options resource under its volume.
		List<String> pathObjects = Arrays.asList(appServerId, "volume", volumeId);
		
		// The suffix is fixed to "?from=hlo". That matches the only from value that can reach this
		// line.
		AssociatedOptionsResource resource = this.appCommonResourceAssembler.toResource(pathObjects, associatedOptions, "?"
				+ from + "=" + "hlo");
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get disks from HLO which belong to specified application server
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @param appServerId:
	 *            application server id
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/disk", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationDisksResource> getApplicationDisksFromHLO(
			@RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams, @PathVariable String appServerId) {
		// Delegates with the "from" type. The disks helper reads HLO only when from is "hlo" in
		// any case, and otherwise hands a null array to the assembler.
		ApplicationDisksResource resource = getApplicationDisks(appServerId, filters, sorters, embed, requestParams,
				"from");
		// Returns 200 with the assembled disk list resource.
		return new ResponseEntity<ApplicationDisksResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get disk from HLO which belongs to specified application server by disk id
	 * 
	 * @param appServerId:
	 *            application server id
	 * @param diskId:
	 *            disk id
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/disk/{diskId}", params = { "from" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationDiskResource> getApplicationDiskFromHLO(@PathVariable String appServerId,
			@PathVariable String diskId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// The disk helper returns a finished resource, so unlike the volume endpoints no
		// assembling happens here.
		ApplicationDiskResource resource = getApplicationDisk(appServerId, diskId, requestParams, "from");
		// A disk that does not exist never reaches this line, because the helper throws
		// ApplicationDiskDoesNotExistException first.
		return new ResponseEntity<ApplicationDiskResource>(resource, HttpStatus.OK);
	}

	/**
	 * Shares the "/{appServerId}" path and the "from" condition with getApplicationServerFromHLO.
	 * Spring picks this mapping when action=inventory is also present, because it has more
	 * matching parameter conditions.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}", params = { "action=inventory",
			"from" }, produces = { MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<Void> catalogAppServer(@PathVariable String appServerId,
			@RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Same parameter name as the read endpoints, so the inventory trigger follows the same
		// source rules.
		String from = "from";
		// Loads the server with the same permission check and exact "hlo" match as the
		// single-server read. An unknown server raises ApplicationServerDoesNotExistException
		// before any job is started.
		ApplicationServer server = getApplicationServer(appServerId, requestParams, from);
		// Passes the loaded server and the session id from the required X-Endeavour-Sessionid
		// header to AddToCatJob. A request without that header is rejected by Spring before this
		// method runs.
		AddToCatJob.catalogNode(server, sessionId);
		// Returns 204 with no body once the job call returns; nothing from the job is reported
		// back to the caller.
		return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
	}

	/*****************
	 * time
	 *************************/
	/**
	 * Get all application servers from Recovery database
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationServersResource> getApplicationServersFromRecovery(
			@RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// With the "time" type the provider never receives the time value. It only appears in the
		// link suffix and in the query options built from the request parameters.
		ApplicationServersResource resource = getApplicationServers(filters, sorters, embed, requestParams,
				"time");
		// Returns 200 with the assembled server list.
		return new ResponseEntity<ApplicationServersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get application server by id from Recovery database
	 * 
	 * @param appServerId
	 *            : id of application server
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationServerResource> getApplicationServerFromRecovery(@PathVariable String appServerId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The parameter name here is "time", so the suffix and the lookup both read the time
		// parameter.
		String from = "time";
		// For "?time=5" the suffix is "?time=5"; the value is only echoed into links.
		String fromParam = getTypeString(from, requestParams);
		// Any time value routes to getServerFromRecovery with the server id alone. A null result
		// raises ApplicationServerDoesNotExistException.
		ApplicationServer server = getApplicationServer(appServerId, requestParams, "time");
		// Receives only a server that exists, plus the time suffix for its links.
		ApplicationServerResource resource = this.applicationServerResourceAssembler.toCatalogResource(server,
				fromParam);
		return new ResponseEntity<ApplicationServerResource>(resource, HttpStatus.OK);

	}

	/**
	 * Get volumes belongs to application server from Recovery database
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @param appServerId
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/volume", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationVolumesResource> getApplicationVolumesFromRecovery(
			@RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams, @PathVariable String appServerId) {
		// Delegates with the "time" type. The helper fetches volumes from the recovery database
		// whatever the time value is.
		ApplicationVolumesResource resource = getApplicationVolumes(appServerId, filters, sorters, embed, requestParams,
				"time");
		// Returns 200 with the assembled volume list.
		return new ResponseEntity<ApplicationVolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get volume from Recovery db which belongs to specified application server by
	 * volume id
	 * 
	 * @param appServerId:
	 *            id of application server
	 * @param volumeId:
	 *            id of volume
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/volume/{volumeId}", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationVolumeResource> getApplicationVolumeFromRecovery(@PathVariable String appServerId,
			@PathVariable String volumeId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// Parameter name used both for reading the value and for building the suffix.
		String time = "time";
		// Present whenever this mapping matches, because its params condition requires "time".
		String timeValue = (String) requestParams.get(time);

		// Runs the permission check and the recovery lookup; a missing volume throws
		// ApplicationVolumeDoesNotExistException.
		ApplicationServerVolumeInfo volume = getApplicationVolume(appServerId, volumeId, requestParams,
				"time");

		// With time=5 the suffix is "?time=5". If no value was given it is just "?time".
		ApplicationVolumeResource resource = this.applicationVolumeResourceAssembler.toCatalogResource(appServerId,
				volume, timeValue != null ? "?" + time + "=" + timeValue : "?" + time);
		return new ResponseEntity<ApplicationVolumeResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get disks from Recovery db which belong to specified application server
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @param appServerId:
	 *            application server id
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/disk", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationDisksResource> getApplicationDisksFromRecovery(
			@RequestParam(value = "filter", required = false) JsonFilters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams, @PathVariable String appServerId) {
		// Delegates with the "time" type, so disks are read from the recovery database with the
		// JSON filters passed to the provider.
		ApplicationDisksResource resource = getApplicationDisks(appServerId, filters, sorters, embed, requestParams,
				"time");
		return new ResponseEntity<ApplicationDisksResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get disk from Recovery db which belongs to specified application server by
	 * disk id
	 * 
	 * @param appServerId:
	 *            application server id
	 * @param diskId:
	 *            disk id
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/disk/{diskId}", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationDiskResource> getApplicationDiskFromRecovery(@PathVariable String appServerId,
			@PathVariable String diskId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// The helper checks permission, loads the disk from the recovery database and assembles it
		// with a time suffix.
		ApplicationDiskResource resource = getApplicationDisk(appServerId, diskId, requestParams, "time");
		return new ResponseEntity<ApplicationDiskResource>(resource, HttpStatus.OK);
	}

	/***************************
	 * Version
	 ****************************/
	/**
	 * Get versions of specified volume or disk
	 * 
	 * @param appServerId
	 *            application server id
	 * @param resourceType
	 *            volume or disk
	 * @param resourceId
	 *            the id of volume or disk
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/{resourceType}/{resourceId}/version", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationServerVersionsResource> getVersions(@PathVariable String appServerId,
			@PathVariable String resourceType, @PathVariable String resourceId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Bundles all request parameters with filter, sort and embed, so the site lookup and the
		// assembler see the same options.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		ApplicationServerVersionsResource resource = null;
		// The site id is read from the query options and passed to the provider along with the
		// resource id.
		String siteId = ApplicationServerUtil.getSiteIdFromQueryOptions(queryOptions);
		String volume = "volume";
		// The type match is exact and case-sensitive, so "Volume" falls through both branches.
		if (resourceType.equals(volume)) {
			// The provider looks versions up by resource id and site only; appServerId is not part
			// of the lookup.
			List<ApplicationServerVolumeInfo> volumes = provider.getVolumeVersions(resourceId, siteId, false,
					false);
			// appServerId only shapes the assembled resource and its links.
			resource = applicationVolumeResourceAssembler.toVersionsResource(appServerId, resourceId, volumes,
					queryOptions);
		} else if (resourceType.equals("disk")) {
			// Disk versions take just the disk id and the site id.
			List<ApplicationServerDiskInfo> disks = provider.getDiskVersions(resourceId, siteId);
			// Same assembling pattern as volumes, with the disk assembler.
			resource = applicationDiskResourceAssembler.toVersionsResource(appServerId, resourceId, disks, queryOptions);
		}
		// Any resourceType other than "volume" or "disk" leaves resource null, so the reply has
		// status 200 and an empty body.
		return new ResponseEntity<ApplicationServerVersionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get application resource with specified version
	 * 
	 * @param appServerId
	 *            the appserver id
	 * @param versionId
	 *            specified version, in the form
	 *            "{resourceType}.{id}.{sessionId}"
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/version/{versionId}", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<BaseResourceSupport> getVersion(@PathVariable String appServerId,
			@PathVariable String versionId) {
		// The versionId has the form type.id.session and is split at its first and last dots.
		// "volume.42.1001" gives type "volume", id "42" and session "1001", and in "volume.a.b.7"
		// the id "a.b" stays whole.
		int idx1 = versionId.indexOf('.');
		int idx2 = versionId.lastIndexOf('.');
		// A versionId without any dot cannot be split and is reported as a missing version.
		if (idx1 == -1 || idx2 == -1) {
			throw new ApplicationVersionDoesNotExistException(versionId);
		}
		String resourceType = versionId.substring(0, idx1);
		// With a single dot both indexes are equal, so "disk.7" yields an empty id and the session
		// "7".
		String appId = versionId.substring(idx1 + 1, idx2);
		String sessionId = versionId.substring(idx2 + 1);

		BaseResourceSupport resource = null;
		String volume = "volume";
		if (resourceType.equals(volume)) {
			// Looks up one volume version by id and session; no site is involved here.
			ApplicationServerVolumeInfo version = provider.getVolumeVersion(appId, sessionId);
			// appServerId may be null when called from getVersionNoAppServer, and it is passed on
			// as is.
			resource = applicationVolumeResourceAssembler.toVersionResource(appServerId, version);
		} else if (resourceType.equals("disk")) {
			// Disk version lookup by id and session, mirroring the volume branch.
			ApplicationServerDiskInfo version = provider.getDiskVersion(appId, sessionId);
			resource = applicationDiskResourceAssembler.toVersionResource(appServerId, version);
		} else {
			// Unlike getVersions, an unknown type prefix is rejected with
			// ApplicationVersionDoesNotExistException.
			throw new ApplicationVersionDoesNotExistException(versionId);
		}

		// The result is typed as BaseResourceSupport because it can be either a volume or a disk
		// resource.
		return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);
	}

	/**
	 * Same version lookup for callers who do not know the server.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/version/{versionId}", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<BaseResourceSupport> getVersionNoAppServer(@PathVariable String versionId) {
		// Reuses getVersion in full, with a null server id reaching the assemblers.
		return getVersion(null, versionId);
	}

	/**
	 * Get latest volume version of specified application server
	 * 
	 * @param appServerId:
	 *            application server id
	 * @param volumeId:
	 *            volume id
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/volume/{volumeId}/version/latest", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationVolumeResource> getVolumeLatestVersion(@PathVariable String appServerId,
			@PathVariable String volumeId, @RequestParam(value = "filter", required = false) Filters filters) {

		// An empty parameter map is enough here, because only the filter is needed, to carry the
		// site id; sort and embed are not used.
		BaseQueryOptions queryOptions = new BaseQueryOptions(Collections.emptyMap(), filters, null, null);
		String siteId = ApplicationServerUtil.getSiteIdFromQueryOptions(queryOptions);
		// The latest version is found by volume id and site alone; appServerId only goes into the
		// resource.
		ApplicationServerVolumeInfo volume = provider.getLatestVolumeVersion(volumeId, siteId, false,
				false);
		// Builds the same version resource shape as a single version fetched by id.
		ApplicationVolumeResource resource = this.applicationVolumeResourceAssembler.toVersionResource(appServerId,
				volume);
		return new ResponseEntity<ApplicationVolumeResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get latest disk version of specified application server
	 * 
	 * @param diskId:
	 *            disk id
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/disk/{diskId}/version/latest", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationDiskResource> getDiskLatestVersion(@PathVariable String appServerId,
			@PathVariable String diskId, @RequestParam(value = "filter", required = false) Filters filters) {
		// Options exist only so that the site id can be read from the filter.
		BaseQueryOptions queryOptions = new BaseQueryOptions(Collections.emptyMap(), filters, null, null);
		String siteId = ApplicationServerUtil.getSiteIdFromQueryOptions(queryOptions);
		// Latest disk version by disk id and site; the server id is not used for the lookup.
		ApplicationServerDiskInfo disk = provider.getLatestDiskVersion(diskId, siteId);
		// appServerId only shapes the resource links.
		ApplicationDiskResource resource = this.applicationDiskResourceAssembler.toVersionResource(appServerId, disk);
		return new ResponseEntity<ApplicationDiskResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get all version copies of specified version
	 * 
	 * @param appServerId
	 *            The application server id
	 * @param versionId:
	 *            version id
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/version/{versionId}/copy", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<JsonNode> getVersionCopies(@PathVariable String appServerId, @PathVariable String versionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// All request parameters, including time, travel inside the options to the copies
		// assembler.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The assembler does the lookup itself and returns a raw JsonNode rather than a typed
		// resource.
		JsonNode resource = versionCopysResourceAssembler.toResource(appServerId, versionId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * Same copy listing for callers without a server id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/version/{versionId}/copy", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<JsonNode> getVersionCopiesNoAppServer(@PathVariable String versionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Delegates with a null appServerId, which the assembler receives unchanged.
		return getVersionCopies(null, versionId, filters, sorters, embed, requestParams);
	}

	/**
	 * Get specified version copy detail of specified version
	 * 
	 * @param appServerId
	 *            the application server Id
	 * @param versionId
	 *            The version Id of copy
	 * @param copyId
	 *            The copy Id
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/version/{versionId}/copy/{copyId}", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<VersionCopyResource> getVersionCopy(@PathVariable String appServerId,
			@PathVariable String versionId, @PathVariable String copyId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Only plain request parameters are used; this endpoint takes no filter, sort or embed.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		// The assembler resolves the copy from versionId and copyId itself.
		VersionCopyResource resource = versionCopyResourceAssembler.toResource(appServerId, versionId, copyId,
				queryOptions);
		return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get all protection points of specified resource
	 * 
	 * @param appServerId:
	 *            application server id
	 * @param resourceType:
	 *            volume or disk
	 * @param id:
	 *            the id of volume or disk
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/{resourceType}/{id}/protectionpoint", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<JsonNode> getProtectionPoints(@PathVariable String appServerId,
			@PathVariable String resourceType, @PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// All parameters plus filter, sort and embed are handed to the assembler.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// resourceType is passed through unchecked, so the assembler decides which types it
		// accepts.
		JsonNode resource = protectionPointsResourceAssembler.toResource(appServerId, resourceType, id, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * Get the specified protection point of specified resource
	 * 
	 * @param appServerId:
	 *            application server id
	 * @param resourceType:
	 *            volume or disk
	 * @param id:
	 *            the id of volume or disk
	 * @param protectionpointId
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/{resourceType}/{id}/protectionpoint/{protectionpointId}", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ProtectionPointResource> getProtectionPoint(@PathVariable String appServerId,
			@PathVariable String resourceType, @PathVariable String id, @PathVariable String protectionpointId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Only request parameters feed the options for a single protection point.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		// Turns the options into the request-parameter string that the assembler attaches to the
		// protection point resource.
		String requestParam = ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions);

		// The assembler performs the lookup from the server, type, resource and protection point
		// ids.
		ProtectionPointResource resource = this.protectionPointResourceAssembler.toResource(appServerId, resourceType,
				id, protectionpointId, requestParam);
		return new ResponseEntity<ProtectionPointResource>(resource, HttpStatus.OK);
	}

	/**
	 * Single copy lookup for callers without a server id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/version/{versionId}/copy/{copyId}", params = { "time" }, produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<VersionCopyResource> getVersionCopyNoAppServer(@PathVariable String versionId,
			@PathVariable String copyId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// Delegates with a null appServerId.
		return getVersionCopy(null, versionId, copyId, requestParams);
	}

	/**
	 * Available sites of the specified version
	 * 
	 * @param versionId
	 *            the Id of version
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/version/{versionId}/site", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<VersionCopySitesResource> getVersionCopySites(@PathVariable String versionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The appServerId path segment is matched but not bound; sites are resolved from versionId
		// and the options alone.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// No "time" or "from" condition applies to this mapping, so any request to this path
		// reaches it.
		VersionCopySitesResource resource = versionCopySitesResourceAssembler.toResource(versionId, queryOptions);
		return new ResponseEntity<VersionCopySitesResource>(resource, HttpStatus.OK);

	}

	/***********************
	 * Recovery Point
	 **********************************/

	/**
	 * Get recovery point
	 * 
	 * @param rpId:
	 *            recovery point id
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/recoverypoint/{rpId}", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationRecoveryPointResource> getRecoveryPoint(@PathVariable String rpId) {
		// The appServerId path segment is not read and the recovery point is found by rpId only,
		// which is why the variant without a server can call this directly.
		ApplicationRecoveryPointResource resource = this.applicationRecoveryPointResourceAssembler.toResource(rpId);
		return new ResponseEntity<ApplicationRecoveryPointResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/recoverypoint/{rpId}", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationRecoveryPointResource> getRecoveryPointNoAppServer(@PathVariable String rpId) {
		// Reuses getRecoveryPoint unchanged, since the server id plays no part in it.
		return getRecoveryPoint(rpId);
	}

	/********************************************
	 * Query/Search
	 *****************************************************/
	/**
	 * Get matched volumes or disks by query.
	 * 
	 * @param requestParams
	 * @param queryBody
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/query", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<ApplicationQueryResource> query(@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody ApplicationQueryParams queryBody) {
		// Only request parameters go into the options; the selection criteria come from the JSON
		// body bound to ApplicationQueryParams.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		// The query component decides whether volumes or disks match and assembles the result.
		ApplicationQueryResource resource = applicationResourceQuery.query(queryBody, queryOptions);
		return new ResponseEntity<ApplicationQueryResource>(resource, HttpStatus.OK);
	}

	/**
	 * Search volume/disk by mount point
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param resourceType
	 * @param caseSensitive
	 * @param requestParams
	 * @param searchParams
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/search", produces = {
			MediaType.APPLICATION_JSON_UTF8_VALUE })
	public HttpEntity<BaseResourceSupport> search(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, @RequestParam String resourceType,
			@RequestParam(required = false) boolean caseSensitive,
			@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody Map<String, Object> searchParams) {
		// Makes sure a "time" entry exists, defaulting to 0, so the options and the parameter
		// strings built from them always carry a time. A time given by the caller is left
		// untouched.
		if (requestParams == null) {
			requestParams = new HashMap<String, Object>();
			// Stored as the integer 0, whereas values that arrive with the request are strings.
			requestParams.put("time", 0);
		} else if (!requestParams.containsKey("time")) {
			// Covers the case where a parameter map exists but has no time key.
			requestParams.put("time", 0);
		}
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		BaseResourceSupport resource = null;
		// resourceType is matched without regard to case. caseSensitive, which Spring sets to
		// false when it is absent, is forwarded to the provider searches.
		if (resourceType.equalsIgnoreCase("volume")) {
			// searchParams is the raw JSON body and is handed to the provider unchanged.
			ApplicationServerVolumeInfo[] volumes = provider.searchVolumeByMountPoint(caseSensitive, searchParams);
			// No server id is given to the assembler. The link parameters come from the options
			// and include the default time.
			resource = applicationVolumesResourceAssembler.toResource(null, volumes, queryOptions,
					ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions));
		} else if (resourceType.equalsIgnoreCase("disk")) {
			// Disk search uses the same case flag and body as the volume search.
			ApplicationServerDiskInfo[] disks = provider.searchDisks(caseSensitive, searchParams);
			resource = applicationDisksResourceAssembler.toResource(null, disks, queryOptions,
					ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions));
		} else {
			// Any other resourceType is rejected with ApplicationServerInvalidArgumentException
			// carrying the value the caller gave.
			throw new ApplicationServerInvalidArgumentException(resourceType);
		}
		return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);
	}

	/************************** Utility **************************/
	/**
	 * Get application server
	 * 
	 * @param appServerId:
	 *            id of application server
	 * @param requestParams
	 * @param type
	 *            "from" or "time"
	 * @return
	 */
	private ApplicationServer getApplicationServer(String appServerId, Map<String, Object> requestParams, String type) {
		// Runs before the source is chosen, so the permission check covers every lookup, including
		// ones that end in not-found.
		applicationServerRegistar.verifyReadPermission(appServerId);

		// The cast relies on request parameter values being strings.
		String value = (String) requestParams.get(type);
		ApplicationServer server = null;
		// "hlo" must match exactly here. Any other from value skips both branches and leaves
		// server null.
		if (type.equals("from") && value != null && value.equals("hlo")) {
			server = provider.getServerFromHLO(appServerId);
		} else if (type.equals("time")) {
			// For time the value itself is not used; only the server id reaches the provider.
			server = provider.getServerFromRecovery(appServerId);
		}

		// Both a null provider result and an unmatched from value end in this exception, with a
		// message such as "(id=s1)".
		if (server == null) {
			throw new ApplicationServerDoesNotExistException("(id=" + appServerId + ")");
		}
		return server;
	}

	/**
	 * Builds a server-list resource for either source. The JSON filters go to the provider rather
	 * than into the query options, which get only the request parameters, sort and embed.
	 */
	private ApplicationServersResource getApplicationServers(JsonFilters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams, String type) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
		// May be null when the parameter was given without a value; that null only affects the
		// suffix.
		String value = (String) requestParams.get(type);
		ApplicationServer[] servers = null;
		// Matching is case-insensitive here, so from=HLO and from=hlo both read HLO.
		if (type.equals("from") && value != null && value.equalsIgnoreCase("hlo")) {
			// Passes null to the provider when no filter was given.
			servers = provider.getServersFromHLO(filters != null ? filters.getFilters() : null);
		} else if (type.equals("time")) {
			servers = provider.getServersFromRecovery(filters != null ? filters.getFilters() : null);
		}
		// servers can still be null when from holds a value other than hlo, and it goes to the
		// assembler as is.
		ApplicationServersResource resource = applicationServersResourceAssembler.toCatalogResource(servers,
				queryOptions, value != null ? "?" + type + "=" + value : "?" + type);
		return resource;
	}

	/**
	 * Builds the link suffix. For type "from" with value "hlo" the result is "?from=hlo"; with no
	 * value it is just "?from".
	 */
	private String getTypeString(String type, Map<String, Object> requestParams) {
		String value = (String) requestParams.get(type);
		String res = "?" + (value != null ? type + "=" + value : type);
		return res;
	}

	/**
	 * Utility method to get application volumes
	 * 
	 * @param appServerId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @param type
	 * @return
	 */
	private ApplicationVolumesResource getApplicationVolumes(String appServerId, JsonFilters filters, Sorters sorters,
			Embed embed, Map<String, Object> requestParams, String type) {
		// Permission is checked before options are built or the provider is called.
		applicationServerRegistar.verifyReadPermission(appServerId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
		String value = (String) requestParams.get(type);
		ApplicationServerVolumeInfo[] volumes = null;
		// Case-insensitive "hlo" match, as in the server list helper.
		if (type.equals("from") && value != null && value.equalsIgnoreCase("hlo")) {
			volumes = provider.getVolumesFromHLO(appServerId, filters != null ? filters.getFilters() : null);
		} else if (type.equals("time")) {
			// The recovery read ignores the time value; only the server id and the filters are
			// passed.
			volumes = provider.getVolumesFromRecovery(appServerId, filters != null ? filters.getFilters() : null);
		}

		ApplicationVolumesResource resource = null;
		// A sessionId filter switches to the assembler overload that takes the session id. Both
		// overloads receive the same suffix.
		if (isSessionId(filters)) {
			// getSessionId is reached only after isSessionId has confirmed that the filter exists.
			resource = applicationVolumesResourceAssembler.toResource(getSessionId(filters), appServerId, volumes,
					queryOptions, value != null ? "?" + type + "=" + value : "?" + type);
		} else {
			// Plain overload, used when there is no filter or it has no sessionId entry.
			resource = applicationVolumesResourceAssembler.toResource(appServerId, volumes, queryOptions,
					value != null ? "?" + type + "=" + value : "?" + type);
		}

		return resource;
	}
	
	/**
	 * Precondition: filters are non-null and hold a sessionId filter, as isSessionId checks;
	 * otherwise this dereference fails.
	 */
	private static String getSessionId(JsonFilters filters) {
		return filters.getFilter("sessionId").getValue();
	}
	
	/**
	 * True only when filters exist and contain a sessionId entry.
	 */
	private static boolean isSessionId(JsonFilters filters) {
		if (filters == null || filters.getFilter("sessionId") == null) {
			return false;
		}
		return true;
	}

	/**
	 * Utility method to get application volume
	 * 
	 * @param appServerId
	 * @param volumeId
	 *            : id of volume
	 * @param requestParams
	 *            : parameters. contains "from" or "time" information
	 * @param type
	 * @return
	 */
	private ApplicationServerVolumeInfo getApplicationVolume(String appServerId, String volumeId,
			Map<String, Object> requestParams, String type) {
		// Permission check comes first, before any provider call.
		applicationServerRegistar.verifyReadPermission(appServerId);

		String value = (String) requestParams.get(type);
		ApplicationServerVolumeInfo volume = null;

		// Exact "hlo" match, as in getApplicationServer.
		if (type.equals("from") && value != null && value.equals("hlo")) {
			volume = provider.getVolumeFromHLO(appServerId, volumeId);
		} else if (type.equals("time")) {
			volume = provider.getVolumeFromRecovery(appServerId, volumeId);
		}

		// A null from the provider and an unmatched from value both lead here. The message carries
		// the volume id, for example "(id=v1)".
		if (volume == null) {
			throw new ApplicationVolumeDoesNotExistException("(id=" + volumeId + ")");
		}
		return volume;
	}

	/**
	 * Utility method to get application disks
	 * 
	 * @param appServerId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @param type
	 * @return
	 */
	private ApplicationDisksResource getApplicationDisks(String appServerId, JsonFilters filters, Sorters sorters,
			Embed embed, Map<String, Object> requestParams, String type) {
		// Options are built before the permission check, but no provider call happens until after
		// it.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
		applicationServerRegistar.verifyReadPermission(appServerId);
		String value = (String) requestParams.get(type);
		ApplicationServerDiskInfo[] disks = null;
		// Case-insensitive "hlo" match, as for volumes.
		if (type.equals("from") && value != null && value.equalsIgnoreCase("hlo")) {
			disks = provider.getDisksFromHLO(appServerId, filters != null ? filters.getFilters() : null);
		} else if (type.equals("time")) {
			// Recovery disks are read by server id and filters only.
			disks = provider.getDisksFromRecovery(appServerId, filters != null ? filters.getFilters() : null);
		}

		// Unlike volumes, there is no sessionId-aware overload for disks.
		ApplicationDisksResource resource = applicationDisksResourceAssembler.toResource(appServerId, disks,
				queryOptions, value != null ? "?" + type + "=" + value : "?" + type);
		return resource;
	}

	/**
	 * Utility method to get application disk
	 * 
	 * @param appServerId
	 * @param diskId:
	 *            id of disk
	 * @param requestParams
	 * @param type
	 * @return
	 */

	private ApplicationDiskResource getApplicationDisk(String appServerId, String diskId,
			Map<String, Object> requestParams, String type) {
		// Permission check precedes the disk lookup.
		applicationServerRegistar.verifyReadPermission(appServerId);

		ApplicationDiskResource resource = null;
		String value = (String) requestParams.get(type);
		ApplicationServerDiskInfo disk = null;
		// Exact "hlo" match; from=HLO leaves disk null and leads to the exception below.
		if (type.equals("from") && value != null && value.equals("hlo")) {
			disk = provider.getDiskFromHLO(appServerId, diskId);
		} else if (type.equals("time")) {
			disk = provider.getDiskFromRecovery(appServerId, diskId);
		}

		// Message carries the disk id, for example "(id=d1)".
		if (disk == null) {
			throw new ApplicationDiskDoesNotExistException("(id=" + diskId + ")");
		}
		// Assembled here with the suffix, so both disk endpoints receive a finished resource.
		resource = this.applicationDiskResourceAssembler.toCatalogResource(appServerId, disk,
				value != null ? "?" + type + "=" + value : "?" + type);
		return resource;
	}
}
