/*
 * Exposes the REST endpoints that register IBMSVC servers and let callers list, create, change and
 * delete the objects on each one: port IPs, MDisks, MDisk groups, volume groups, volumes, hosts,
 * host-volume maps, flash copies and mirrors. Most per-server endpoints follow the same path. They
 * check permission through the registrar, get a logged-in client from the shared sessions cache,
 * call the client's provider or a resource assembler, read the server record again for its name,
 * and write an audit line tagged with the caller's session id. Cached clients are dropped when a
 * server is updated or unregistered. Unregistering is refused while any policy spec or storage
 * profile still refers to the server.
 */
package com.seldevel.ecx.api.ibmsvc.controller;

import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCConnect;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCCreateParams;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRegistar;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCStorageExistsInPolicyException;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.cluster.PortIpsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.flashcopy.FlashCopiesResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.flashcopy.FlashCopyDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.host.HostDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.host.HostDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.host.HostsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.mdisk.MDiskDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.mdisk.MDiskDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.mdisk.MDisksResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup.MDiskGroupDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup.MDiskGroupDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup.MDiskGroupsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.mirror.MirrorDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.mirror.MirrorDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.mirror.MirrorsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.HostVolumeMapDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.HostVolumeMapDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.HostVolumeMapsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumeDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumesResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volume.VolumesSummaryResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volumegroup.VolumeGroupDetailResource;
import com.seldevel.ecx.api.ibmsvc.resource.volumegroup.VolumeGroupDetailResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.resource.volumegroup.VolumeGroupsResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskToGroupParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.api.commons.task.TaskHandler;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class IBMSVCController {
	
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCController.class);
	
		
	/**
	 * These names are the JSON keys and marker values that checkAssociatedPolicy looks for inside
	 * policy specs and storage profile specs. Renaming one changes which policies are found to
	 * reference a server, so unregistering could then go ahead while a policy still points at it.
	 */
	public static final String STORAGEWORKFLOW = "storageworkflow";
	public static final String STORAGETYPE = "type";
	public static final String STORAGEPROFILE = "/storageprofile";
	public static final String STORAGEPROFILEID = "id";
	public static final String SOURCE = "source";
	public static final String HREF = "href";	
	public static final String RECOVERY = "recovery";
	public static final String IBMSVC = "ibmsvc";	
	/**
	 * This is the path prefix that policy hrefs are matched against. Server id 7 yields
	 * "/api/ibmsvc/7" and "/api/ibmsvc/7/" in checkAssociatedPolicy.
	 */
	public static final String APIIBMSVC = "/api/ibmsvc";
	public static final String SUBPOLICY = "subpolicy";
	public static final String SPEC = "spec";
	public static final String DESTINATION = "destination";
	public static final String FCDESTINATION = "fcdestination";
	public static final String INCRFCDESTINATION = "incrfcdestination";
	public static final String TARGET = "target";
	
	/**
	 * Caches one logged-in client per registered server id, so repeated requests reuse a session
	 * instead of logging in each time. The map is concurrent because many request threads read and
	 * fill it at once. Entries are removed only in updateIBMSVC and unregisterIBMSVC, so a cached
	 * client otherwise lives for the life of this controller.
	 */
	private Map<String, IBMSVCClient> sessions = new ConcurrentHashMap<String, IBMSVCClient>();
	
	@Autowired
	private IBMSVCUtils ibmsvcUtils;
	
	@Autowired
	private RestClient ibmSvcRestClient;
	
	@Autowired
	private TaskHandler taskHandler;
	
	@Autowired
	private IBMSVCConnect ibmSvcConnect;
	
	@Autowired
	private IBMSVCRegistar ibmSvcRegistar;
	
	@Autowired
	private IBMSVCsResourceAssembler ibmSvcsResourceAssembler;
	
	@Autowired
	private IBMSVCDetailResourceAssembler ibmSvcDetailResourceAssembler;
	
	@Autowired
	private PortIpsResourceAssembler portipsResourceAssembler;	
	
	@Autowired
	private MDisksResourceAssembler mDisksResourceAssembler;
	
	@Autowired
	private MDiskDetailResourceAssembler mDiskDetailResourceAssembler;

	@Autowired
	private MDiskGroupsResourceAssembler mDiskGroupsResourceAssembler;
	
	@Autowired
	private MDiskGroupDetailResourceAssembler mDiskGroupDetailResourceAssembler;
	
	@Autowired
	private VolumeGroupsResourceAssembler volumeGroupsResourceAssembler;
	
	@Autowired
	private VolumeGroupDetailResourceAssembler volumeGroupDetailResourceAssembler;
	
	@Autowired
	private VolumesResourceAssembler volumesResourceAssembler;

	@Autowired
	private VolumesSummaryResourceAssembler volumesSummaryResourceAssembler;
	
	@Autowired
	private VolumeDetailResourceAssembler volumeDetailResourceAssembler;

	@Autowired
	private HostVolumeMapsResourceAssembler hostVolumeMapsResourceAssembler;
	
	@Autowired
	private HostVolumeMapDetailResourceAssembler hostVolumeMapDetailResourceAssembler;
	
	@Autowired
	private FlashCopiesResourceAssembler flashCopiesResourceAssembler;

	@Autowired
	private FlashCopyDetailResourceAssembler flashCopyDetailResourceAssembler;

	@Autowired
	private MirrorsResourceAssembler mirrorsResourceAssembler;
	
	@Autowired
	private MirrorDetailResourceAssembler mirrorDetailResourceAssembler;
	
	@Autowired
	private HostsResourceAssembler hostsResourceAssembler;

	@Autowired
	private HostDetailResourceAssembler hostDetailResourceAssembler;
	
	@Autowired
	private EnumMessageSource logMessages;
	
	private final static Locale LOCALE = XSBEnv.getLogLocale();

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	/**
	 * Together with storageProfileDAO, this DAO is read only by checkAssociatedPolicy, to find
	 * policies and profiles that still refer to a server before it is unregistered.
	 */
	@Autowired
	private EndeavourPolicyDAO policyDAO;	
	
	@Autowired
	private StorageProfileDAO storageProfileDAO;	
	
        /**
         * Holds the MessageFormat patterns (RETRIEVED_ALL, CREATED_RESOURCE and others) that
         * several endpoints fill with an object description and a name to build their audit text.
         */
        private OperationMessages om = new OperationMessages();

	/**
	 * Runs once after injection, so the autowired taskHandler and ibmSvcRestClient already exist
	 * when both are handed this controller class.
	 */
	@PostConstruct
	public void initialize() {
		taskHandler.setUrls(IBMSVCController.class);
		ibmSvcRestClient.setUrls(IBMSVCController.class);
	}
	
	
	
	public StorageProfileDAO getStorageProfileDAO() {
		return storageProfileDAO;
	}


	/**
	 * Replaces the DAO that checkAssociatedPolicy uses to read storage profiles referenced from
	 * policy workflows.
	 */
	public void setStorageProfileDAO(StorageProfileDAO storageProfileDAO) {
		this.storageProfileDAO = storageProfileDAO;
	}
	
	
	/**
	 * Lists registered servers straight from the registrar, with no login to any server. Filters,
	 * sorting and embedding are applied by the assembler, which returns the response body already
	 * serialized as a String.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getIBMSVCs(@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Spring binds requestParams to every query parameter, so the raw filter, sort and embed
		// values appear there as well as in their parsed objects. BaseQueryOptions receives both
		// forms.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		String resource = this.ibmSvcsResourceAssembler.toResource(this.ibmSvcRegistar, queryOptions);

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "IBM Spectrum Virtualize servers"), securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Creates a server record from the validated body and answers 201 Created. The response
	 * carries the new resource and a Location header that points at it. No session is opened here;
	 * the first per-server request logs in lazily.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/", produces = "application/json;charset=UTF-8")
	public HttpEntity<IBMSVCDetailResource> registerIBMSVC(@RequestBody @Valid IBMSVCCreateParams ibmCreateParams) {
		IBMSVC ibmAdded = this.ibmSvcRegistar.create(ibmCreateParams);
		IBMSVCDetailResource resource = this.ibmSvcDetailResourceAssembler.toResource(ibmAdded);
		HttpHeaders headers = new HttpHeaders();
		// Builds the link from this controller's base mapping plus the new id, for example base
		// "/api/ibmsvc" and id 12 give ".../api/ibmsvc/12". The OPTIONS handler exposes Location
		// so browser scripts can read it.
		headers.setLocation(ControllerLinkBuilder.linkTo(IBMSVCController.class).slash(ibmAdded.getId()).toUri());

		httpAuditLogger.logAuditMessage("POST", MessageFormat
				.format(om.CREATED_RESOURCE, "IBM Spectrum Virtualize server", resource.getName()), securityHelper.getSessionId());

		return new ResponseEntity<IBMSVCDetailResource>(resource, headers, HttpStatus.CREATED);
	}

	/**
	 * Returns one registered server record. Reading and assembling use only the registrar, and no
	 * login or session is involved.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IBMSVCDetailResource> getIBMSVC(@PathVariable String ibmSvcId) {
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		IBMSVCDetailResource resource = this.ibmSvcDetailResourceAssembler.toResource(ibm);

		httpAuditLogger.logAuditMessage("GET", MessageFormat
				.format(om.RETRIEVED_RESOURCE, "IBM Spectrum Virtualize server", resource.getName()), securityHelper.getSessionId());

		return new ResponseEntity<IBMSVCDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Updates the stored record. upgradeIdentity is optional and is passed through as null when
	 * the request omits it.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{ibmSvcId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IBMSVCDetailResource> updateIBMSVC(@RequestBody @Valid IBMSVCCreateParams ibmCreateParams, @PathVariable String ibmSvcId,  
			@RequestParam(value = "upgradeIdentity", required = false) Boolean upgradeIdentity) {
		IBMSVC ibmUpdated = this.ibmSvcRegistar.update(ibmCreateParams, ibmSvcId, upgradeIdentity);
		// Evicting the cached client after a successful update forces the next request to log in
		// again with the updated record. Without this, an old session built from the previous
		// connection details would keep being used. If update throws, this line is not reached and
		// the old client stays cached.
		sessions.remove(ibmSvcId);
		IBMSVCDetailResource resource = this.ibmSvcDetailResourceAssembler.toResource(ibmUpdated);

		httpAuditLogger.logAuditMessage("PUT", MessageFormat
				.format(om.UPDATED_RESOURCE, "IBM Spectrum Virtualize server", resource.getName()), securityHelper.getSessionId());

		return new ResponseEntity<IBMSVCDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Unregisters a server and answers 204 with no body. The record is read first so its name is
	 * available for the audit line and the policy check.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{ibmSvcId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody
	void unregisterIBMSVC(@PathVariable String ibmSvcId) {
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		// The audit line is written before checkAssociatedPolicy runs, so it is recorded even when
		// that check throws and nothing is deleted.
		httpAuditLogger.logAuditMessage("DELETE", MessageFormat
				.format(om.DELETED_RESOURCE, "IBM Spectrum Virtualize server", ibm.getName()), securityHelper.getSessionId());
		
		// Must come before the session eviction and the delete. When a policy references the
		// server, the exception stops the request here, leaving both the record and its cached
		// client in place.
		checkAssociatedPolicy(ibmSvcId, ibm.getName());
		sessions.remove(ibmSvcId);
		this.ibmSvcRegistar.delete(ibmSvcId);		
	}

	/**
	 * Answers preflight OPTIONS requests for every path under this controller with fixed CORS
	 * headers. These allow any origin and the five listed methods, and expose Location so
	 * cross-origin callers can read it after registerIBMSVC.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS, DELETE");
		headers.add("Access-Control-Allow-Origin", "*");
		headers.add("Access-Control-Expose-Headers", "Location");
		return new ResponseEntity(headers, HttpStatus.OK);
	}
	
	/**
	 * Lists port IPs of one server. The permission check comes first, so a caller who fails it
	 * never triggers a login. The client comes from the session cache, and the assembler returns
	 * the serialized body.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/portip", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getPortIps1(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// On the first request for a server, this may log in and cache a new session. Later
		// requests reuse it until an update or unregister evicts it.
		IBMSVCClient vlient = getIBMSVCClient(ibmSvcId);
		String resource = this.portipsResourceAssembler.toResource(vlient, ibmSvcId, queryOptions);

		// The record is fetched again only for its name in the audit line. The resource body above
		// does not depend on it.
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "port IPs for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Same flow as getPortIps1, but the assembler receives portIpId to narrow the result to one
	 * port IP entry. The audit text is identical to the list endpoint's.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/portip/{portIpId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getPortIps2(@PathVariable String ibmSvcId, @PathVariable String portIpId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.portipsResourceAssembler.toResource(client, ibmSvcId, portIpId, queryOptions);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "port IPs for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists MDisks of a server. The optional mdiskgroup query parameter is passed to the assembler
	 * as mdiskGroupId and is null when absent, which the assembler receives unchanged.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/mdisk", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getMDisks(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value="mdiskgroup", required = false) String mdiskGroupId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.mDisksResourceAssembler.toResource(client, ibmSvcId, mdiskGroupId, queryOptions);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "MDisks for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns one MDisk as a typed resource rather than a String. Its name comes from that
	 * resource and is concatenated directly into the audit text instead of going through an om
	 * pattern.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/mdisk/{diskId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<MDiskDetailResource> getMDisk(@PathVariable String ibmSvcId, @PathVariable String diskId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		MDiskDetailResource resource = this.mDiskDetailResourceAssembler.toResource(client, diskId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
        httpAuditLogger.logAuditMessage("GET", "Retrieved MDisk " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<MDiskDetailResource>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Lists MDisk groups of a server through the cached client. The flow is the same
	 * read-permission, client, assembler and audit sequence as the other list endpoints.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/mdiskgroup", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getMDiskGroups(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.mDiskGroupsResourceAssembler.toResource(client, ibmSvcId, queryOptions);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "MDisk groups for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Returns one MDisk group by id, looked up through the cached client. The audit line uses the
	 * group's and server's names.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/mdiskgroup/{diskGroupId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<MDiskGroupDetailResource> getMDiskGroup(@PathVariable String ibmSvcId, @PathVariable String diskGroupId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		MDiskGroupDetailResource resource = this.mDiskGroupDetailResourceAssembler.toResource(client, diskGroupId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
        httpAuditLogger.logAuditMessage("GET", "Retrieved MDisk group " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<MDiskGroupDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists volume groups of a server using the common list flow and query options.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volumegroup", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getVolumeGroups(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.volumeGroupsResourceAssembler.toResource(client, ibmSvcId, queryOptions);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "Volume groups for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Returns one volume group as a typed resource. Its name is used in the audit line.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volumegroup/{volumeGroupId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumeGroupDetailResource> getVolumeGroup(@PathVariable String ibmSvcId, @PathVariable String volumeGroupId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		VolumeGroupDetailResource resource = this.volumeGroupDetailResourceAssembler.toResource(client, volumeGroupId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved Volume group " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<VolumeGroupDetailResource>(resource, HttpStatus.OK);
	} 
	
	/**
	 * Creating requires admin permission rather than read permission. The provider returns the new
	 * group's id, and the group is then read back through the assembler, so the response shows the
	 * group as the server now reports it. The reply is 200 OK.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/mdiskgroup", produces = "application/json;charset=UTF-8")
	public HttpEntity<MDiskGroupDetailResource> createMDiskGroup(@PathVariable String ibmSvcId, @RequestBody @Valid IBMSVCMDiskGroupCreateParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		String diskGroupId = client.getIbmsvcProvider().createMDiskGroup(client, param);
		MDiskGroupDetailResource resource = this.mDiskGroupDetailResourceAssembler.toResource(client, diskGroupId, ibmSvcId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("POST", "Created MDisk group " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<MDiskGroupDetailResource>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Chosen only when the query string carries action=addmdisk. Together with the rmmdisk
	 * mapping, this lets one URL serve two different POST actions. All query parameters arrive in
	 * a MultiValueMap so repeated keys keep every value.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/mdiskgroup/{diskGroupId}", params={"action=addmdisk"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<MDiskGroupDetailResource> addMDiskToGroup(@PathVariable String ibmSvcId, @PathVariable String diskGroupId, 
			@RequestParam(required = true) MultiValueMap<String, Object> requestParams) {

		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);

		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		

		IBMSVCMDiskToGroupParam param = new IBMSVCMDiskToGroupParam();
		param.setMdiskGroup(diskGroupId);
		
		
		// A MultiValueMap returns the full list of values for a key. The MDisk ids are joined with
		// ":" in request order, so ?mdisk=3&mdisk=5&mdisk=7 becomes "3:5:7", and a single ?mdisk=4
		// becomes "4". With no mdisk parameter the MDisk on param is left unset.
		Object o = requestParams.get("mdisk");
		if (o != null && o instanceof String) {
			param.setMdisk((String)o);
		} else if (o != null && o instanceof Collection<?>) {
			Collection<?> mdisks = (Collection<?>)o;
			StringBuilder sb = new StringBuilder();
			for(Object mdisk: mdisks) {
				if (sb.length() > 0) sb.append(":");
				sb.append(mdisk);
			}
			param.setMdisk(sb.toString());
		}

		// Only the first tier value is used, so with ?tier=a&tier=b the tier is "a". With no tier
		// parameter, none is set on param.
		o =requestParams.getFirst("tier");
		if (o!= null && o instanceof String)
			param.setTier((String)o);
		
		// The group is re-read after the change so the response reflects the MDisks now in it.
		client.getIbmsvcProvider().addMDiskToGroup(client,  param);
		
		MDiskGroupDetailResource resource = this.mDiskGroupDetailResourceAssembler.toResource(client, diskGroupId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("POST", "Updated MDisk group " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<MDiskGroupDetailResource>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Chosen only when the query string carries action=rmmdisk. It builds the same parameter
	 * object as addMDiskToGroup, plus an optional force flag.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/mdiskgroup/{diskGroupId}", params={"action=rmmdisk"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<MDiskGroupDetailResource> removeMDiskFromGroup(@PathVariable String ibmSvcId, @PathVariable String diskGroupId, 
			@RequestParam(required = true) MultiValueMap<String, Object> requestParams) {

		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);

		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);

		IBMSVCMDiskToGroupParam param = new IBMSVCMDiskToGroupParam();
		param.setMdiskGroup(diskGroupId);
		
		// force is turned on only for the exact string "true" or a Boolean TRUE. Values such as
		// "TRUE", "1" or "yes" leave it unset, and so does a missing parameter.
		Object o = requestParams.getFirst("force");
		if (o != null && (o.equals("true") || o.equals(Boolean.TRUE))) {
			param.setForce(Boolean.TRUE);
		}
		
		o = requestParams.get("mdisk");
		if (o != null && o instanceof String) {
			param.setMdisk((String)o);
		} else if (o != null && o instanceof Collection<?>) {
			Collection<?> mdisks = (Collection<?>)o;
			StringBuilder sb = new StringBuilder();
			for(Object mdisk: mdisks) {
				if (sb.length() > 0) sb.append(":");
				sb.append(mdisk);
			}
			param.setMdisk(sb.toString());
		}

		client.getIbmsvcProvider().removeMDiskFromGroup(client,  param);
		
		MDiskGroupDetailResource resource = this.mDiskGroupDetailResourceAssembler.toResource(client, diskGroupId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("POST", "Removed MDisks from MDisk group " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

		return new ResponseEntity<MDiskGroupDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Deletes an MDisk group and answers 204. The group is read before the delete call because its
	 * name is needed for the audit line and cannot be fetched once the group is gone.
	 */
	@RequestMapping(method=RequestMethod.DELETE, value="/{ibmSvcId}/mdiskgroup/{mdiskGroupId}", produces="application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteMDiskGroup(@PathVariable String ibmSvcId, @PathVariable String mdiskGroupId, 
				@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		MDiskGroupDetailResource resource = this.mDiskGroupDetailResourceAssembler.toResource(client, mdiskGroupId, ibmSvcId);
		
		httpAuditLogger.logAuditMessage("DELETE", "Deleted group " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), 
					securityHelper.getSessionId());
		
		IBMSVCMDiskGroupDeleteParam param = new IBMSVCMDiskGroupDeleteParam();
		param.setMdiskGroup(mdiskGroupId);
		// The plain Map gives the first value for the key. Only the exact, case-sensitive string
		// "true" sets force, so "True" does not.
		Object o = requestParams.get("force");
		if (o != null && o.equals("true")) {
			param.setForce(Boolean.TRUE);
		}
		client.getIbmsvcProvider().deleteMDiskGroup(client, param);		
	}
	
	

	/**
	 * Lists volumes. Both mdiskgroup and dependentmdisk are optional filters passed to the
	 * assembler, and each is null when absent.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getVolumes1(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value="mdiskgroup", required = false) String mdiskGroupId,
			@RequestParam(value="dependentmdisk", required = false) String mdiskId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.volumesResourceAssembler.toResource(client, ibmSvcId, mdiskGroupId, mdiskId, queryOptions);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "volumes for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Spring routes a request here instead of getVolumes1 only when summary=true is present,
	 * because a mapping with a params condition is more specific. Any other summary value falls
	 * back to getVolumes1. The body comes from the summary assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volume", params={"summary=true"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getVolumes2(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value="mdiskgroup", required = false) String mdiskGroupId,
			@RequestParam(value="dependentmdisk", required = false) String mdiskId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.volumesSummaryResourceAssembler.toResource(client, ibmSvcId, mdiskGroupId, mdiskId, queryOptions);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "volumes for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());
		
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns one volume as a typed resource. Its name is used in the audit line.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volume/{volumeId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumeDetailResource> getVolume(@PathVariable String ibmSvcId, @PathVariable String volumeId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		VolumeDetailResource resource = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("GET", "Retrieved volume " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<VolumeDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * The provider creates the volume and returns its id. The volume is then read back so the 200
	 * response shows the server's view of it.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumeDetailResource> createVolume(@PathVariable String ibmSvcId, @RequestBody @Valid IBMSVCVolumeCreateParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		String volumeId = client.getIbmsvcProvider().createVolume(client, param, true);
		VolumeDetailResource resource = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("POST", "Created volume " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<VolumeDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Deletes a volume and answers 204. force follows the same exact-"true" rule as the other
	 * deletes, and the volume is read before the delete call so its name can go into the audit
	 * line.
	 */
	@RequestMapping(method=RequestMethod.DELETE, value="/{ibmSvcId}/volume/{volumeId}", produces="application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteVolume(@PathVariable String ibmSvcId, @PathVariable String volumeId, 
				@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();

		Object o = requestParams.get("force");
		if (o != null && o.equals("true")) {
			param.setForce(Boolean.TRUE);
		}
		
		VolumeDetailResource resource = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);		

		httpAuditLogger.logAuditMessage("DELETE", "Deleted volume " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
		
		client.getIbmsvcProvider().deleteVolume(client, volumeId, param);
	}
	
	/**
	 * Serves two shapes from one URL. With a non-empty volume parameter it returns the single
	 * mapping between that host and volume as a typed resource. Otherwise it returns the
	 * serialized list of the host's mappings with query options applied. Both branches look up the
	 * host only to name it in the audit line.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/host/{hostId}/hostvolumemap", produces = "application/json;charset=UTF-8")
	public HttpEntity<?> getHostVolumeMaps(@PathVariable String ibmSvcId, @PathVariable String hostId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) String volume,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		// Turning null into "" lets one isEmpty test cover both a missing parameter and ?volume=
		// with no value. In both cases the list branch is taken.
		if (volume == null) {
			volume = "";
		}
		if (!volume.isEmpty()) {
			HostVolumeMapDetailResource resource = this.hostVolumeMapDetailResourceAssembler.toResource(client, hostId, volume, ibmSvcId);

			IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
			HostDetailResource host = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);
			httpAuditLogger.logAuditMessage("GET", "Retrieved Host volume mappings for host " + host.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

	        return new ResponseEntity<HostVolumeMapDetailResource>(resource, HttpStatus.OK);		
		} else {
			String resource = this.hostVolumeMapsResourceAssembler.toResource(client, hostId, ibmSvcId, queryOptions);
	
			IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
			HostDetailResource host = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);
			httpAuditLogger.logAuditMessage("GET", "Retrieved Host volume mappings for host " + host.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
			return new ResponseEntity<String>(resource, HttpStatus.OK);
		}
	}
	
	/**
	 * The provider call's result is not kept. The mapping is then located by host id and the
	 * volume named in the request body, so that volume must identify the mapping the provider just
	 * created.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/host/{hostId}/hostvolumemap", produces = "application/json;charset=UTF-8")
	public HttpEntity<HostVolumeMapDetailResource> createHostVolumeMap(@PathVariable String ibmSvcId, @PathVariable String hostId,
			@RequestBody @Valid IBMSVCVolumeHostMapParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		client.getIbmsvcProvider().createVolumeHostMap(client, hostId, param);
		HostVolumeMapDetailResource resource = this.hostVolumeMapDetailResourceAssembler.toResource(client, hostId, param.getVolume(), ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		HostDetailResource host = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);
		httpAuditLogger.logAuditMessage("POST", "Created Host volume mappings for host " + host.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<HostVolumeMapDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Unlike the other deletes, this one takes its parameters from a validated request body, not
	 * the query string. The host is read before the delete call only to name it in the audit line.
	 */
	@RequestMapping(method=RequestMethod.DELETE, value="/{ibmSvcId}/host/{hostId}/hostvolumemap", produces="application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteHostVolumeMap(@PathVariable String ibmSvcId, @PathVariable String hostId,
			@RequestBody @Valid IBMSVCVolumeHostMapParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		HostDetailResource host = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Host volume mappings for host " + host.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
		
		client.getIbmsvcProvider().deleteVolumeHostMap(client, hostId, param);
	}
	
	
	/**
	 * summary is an optional Boolean and is passed to the assembler as null when omitted. It does
	 * not pick a different mapping the way it does for volumes.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getHosts(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestParam(required = false) Boolean summary) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.hostsResourceAssembler.toResource(client, ibmSvcId, queryOptions, summary);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "volumes for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());
		
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Returns one host as a typed resource. Its name is used in the audit line.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/host/{hostId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<HostDetailResource> getHost(@PathVariable String ibmSvcId, @PathVariable String hostId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		HostDetailResource resource = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved Host volume mappings for host " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<HostDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * The provider returns the new host's id, and the host is read back through the assembler to
	 * build the 200 response.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<HostDetailResource> createHost(@PathVariable String ibmSvcId, @RequestBody @Valid IBMSVCHostCreateParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		String hostId = client.getIbmsvcProvider().createHost(client, param);
		HostDetailResource resource = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		httpAuditLogger.logAuditMessage("POST", "Created Host volume mappings for host " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<HostDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Deletes a host and answers 204. force follows the exact-"true" rule, and the host is read
	 * first so its name survives for the audit line.
	 */
	@RequestMapping(method=RequestMethod.DELETE, value="/{ibmSvcId}/host/{hostId}", produces="application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteHost(@PathVariable String ibmSvcId, @PathVariable String hostId, 
				@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		IBMSVCHostDeleteParam param = new IBMSVCHostDeleteParam();
		Object o = requestParams.get("force");
		if (o != null && o.equals("true")) {
			param.setForce(Boolean.TRUE);
		}
		
		HostDetailResource resource = this.hostDetailResourceAssembler.toResource(client, hostId, ibmSvcId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Host volume mappings for host " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), 
				securityHelper.getSessionId());
		
		client.getIbmsvcProvider().deleteHost(client, hostId, param);
	}
	

	/**
	 * Lists flash copies of one volume. The volume is looked up separately after the list, only so
	 * its name can appear in the audit line.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volume/{volumeId}/flashcopy", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getFlashCopies(@PathVariable String ibmSvcId, @PathVariable String volumeId,
				@RequestParam(value="filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
				@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.flashCopiesResourceAssembler.toResource(client, ibmSvcId, volumeId, queryOptions);

		VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved flash copies for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * With getprogress=true it returns only a small JSON object with the progress value and writes
	 * no audit line. Otherwise it returns the full flash copy resource. A missing or false
	 * getprogress takes the full path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getFlashCopy(@PathVariable String ibmSvcId, @PathVariable String volumeId,
			@RequestParam(value="getprogress", required = false) Boolean getProgress,
			@PathVariable String flashCopyId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		if (getProgress != null && getProgress.booleanValue()) {
			String progress = client.getIbmsvcProvider().getFlashCopyProgress(client, flashCopyId);
			// The progress string is placed verbatim between quotes, so a provider value of 45
			// gives {"progress":"45"}.
			String result = "{\"progress\":\"" + progress + "\"}";
			return new ResponseEntity<String>(result, HttpStatus.OK);
		} else {
			String resource = this.flashCopyDetailResourceAssembler.toResource(client, flashCopyId, ibmSvcId, volumeId);
	
			VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);
	
			// The flash copy object is fetched only for its name in the audit text. It is obtained
			// from the provider that ibmsvcUtils supplies, which is the same call getIBMSVCClient
			// uses to equip new clients.
			IBMSVCFlashCopy copy = this.ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);
			
			IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
			
			httpAuditLogger.logAuditMessage("GET", "Retrieved flash copy " + copy.getName() + " for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
		
			return new ResponseEntity<String>(resource, HttpStatus.OK);
		}
	}
	
	/**
	 * Creates a flash copy for the volume in the path. The new id is used three times: to build
	 * the response, and, together with the volume, to fetch the copy's name and the volume's name
	 * for the audit line.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/volume/{volumeId}/flashcopy", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> createFlashCopy(@PathVariable String ibmSvcId, @PathVariable String volumeId,
			@RequestBody @Valid IBMSVCFlashCopyCreateParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		String flashCopyId = client.getIbmsvcProvider().createFlashCopy(client, volumeId, param);
		String resource = this.flashCopyDetailResourceAssembler.toResource(client, flashCopyId, ibmSvcId, volumeId);

		VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);
		
		IBMSVCFlashCopy copy = this.ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("POST", "Created flash copy " + copy.getName() + " for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Deletes a flash copy and answers 204. Everything needed for the audit line is read before
	 * the delete call, since the copy cannot be looked up afterwards.
	 */
	@RequestMapping(method=RequestMethod.DELETE, value="/{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}", produces="application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteFlashCopy(@PathVariable String ibmSvcId, @PathVariable String volumeId, @PathVariable String flashCopyId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		// Runs before any change reaches the provider, so if it throws for this volume and flash
		// copy pair, the request ends with nothing deleted.
		this.flashCopyDetailResourceAssembler.checkVolume(client, volumeId, flashCopyId);
		
		IBMSVCFlashCopyDeleteParam param = new IBMSVCFlashCopyDeleteParam();
		Object o = requestParams.get("force");
		if (o != null && o.equals("true")) {
			param.setForce(Boolean.TRUE);
		}
		
		VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);	
		IBMSVCFlashCopy copy = this.ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("DELETE", "Deleted flash copy " + copy.getName() + " for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
		
		client.getIbmsvcProvider().deleteFlashCopy(client, flashCopyId, param);
	}
	
	/**
	 * Chosen when the query string carries action=change. After the volume check, the change is
	 * applied and the flash copy is read back, so the returned body shows the updated state.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}", params={"action=change"}, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody HttpEntity<String> changeFlashCopy(@PathVariable String ibmSvcId, @PathVariable String volumeId, @PathVariable String flashCopyId,
			@RequestBody @Valid IBMSVCFlashCopyChangeParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		this.flashCopyDetailResourceAssembler.checkVolume(client, volumeId, flashCopyId);
		
		client.getIbmsvcProvider().changeFlashCopy(client, flashCopyId, param);
		String resource = this.flashCopyDetailResourceAssembler.toResource(client, flashCopyId, ibmSvcId, volumeId);

		VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);	
		IBMSVCFlashCopy copy = this.ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("POST", "Updated flash copy " + copy.getName() + " for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

        return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Chosen when the query string carries action=start. The start call happens after checkVolume
	 * and before the name lookups, so the audit line is written only once the start call has
	 * returned.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}", params={"action=start"}, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void startFlashCopy(@PathVariable String ibmSvcId, @PathVariable String volumeId, @PathVariable String flashCopyId,
			@RequestBody @Valid IBMSVCFlashCopyStartParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		this.flashCopyDetailResourceAssembler.checkVolume(client, volumeId, flashCopyId);
		
		client.getIbmsvcProvider().startFlashCopy(client, flashCopyId, param);

		VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);	
		IBMSVCFlashCopy copy = this.ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);

		httpAuditLogger.logAuditMessage("POST", "Started flash copy " + copy.getName() + " for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
	}
	
	/**
	 * Chosen when the query string carries action=stop. It follows the same check, provider call,
	 * then audit order as startFlashCopy.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/volume/{volumeId}/flashcopy/{flashCopyId}", params={"action=stop"}, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void stopFlashCopy(@PathVariable String ibmSvcId, @PathVariable String volumeId, @PathVariable String flashCopyId, 
			@RequestBody @Valid IBMSVCFlashCopyStopParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		this.flashCopyDetailResourceAssembler.checkVolume(client, volumeId, flashCopyId);
		
		// The provider's stop flag is fixed at true for every request to this endpoint. Callers
		// cannot change it through the body.
		boolean isNoCopyFc = true;
		client.getIbmsvcProvider().stopFlashCopy(client, flashCopyId, isNoCopyFc, param);

		VolumeDetailResource vol = this.volumeDetailResourceAssembler.toResource(client, volumeId, ibmSvcId);	
		IBMSVCFlashCopy copy = this.ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, flashCopyId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("POST", "Stopped flash copy " + copy.getName() + " for volume " + vol.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
	}
	
	/**
	 * Lists mirrors of a server with the common list flow.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/mirror", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getMirrors(@PathVariable String ibmSvcId,
			@RequestParam(value="filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		IBMSVCClient client = getIBMSVCClient(ibmSvcId);
		String resource = this.mirrorsResourceAssembler.toResource(client, ibmSvcId, queryOptions);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(
	           		om.RETRIEVED_RESOURCE, "mirrors for IBM Spectrum Virtualize server", ibm.getName()), 
						securityHelper.getSessionId());
		
		
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	
	/**
	 * Returns one mirror as a typed resource. Its name is used in the audit line.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{ibmSvcId}/mirror/{mirrorId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<MirrorDetailResource> getMirror(@PathVariable String ibmSvcId, @PathVariable String mirrorId) {
		this.ibmSvcRegistar.verifyReadPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		MirrorDetailResource resource = this.mirrorDetailResourceAssembler.toResource(client, mirrorId, ibmSvcId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved mirror " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());

	    return new ResponseEntity<MirrorDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * The provider creates the mirror and returns its id. The mirror is read back to build the 200
	 * response.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{ibmSvcId}/mirror", produces = "application/json;charset=UTF-8")
	public HttpEntity<MirrorDetailResource> createMirror(@PathVariable String ibmSvcId, 
			@RequestBody @Valid IBMSVCMirrorCreateParam param) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		String mirrorId = client.getIbmsvcProvider().createMirror(client, param);
		MirrorDetailResource resource = this.mirrorDetailResourceAssembler.toResource(client, mirrorId, ibmSvcId);
		
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("POST", "Created mirror " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), securityHelper.getSessionId());
	
	    return new ResponseEntity<MirrorDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Deletes a mirror and answers 204. force follows the exact-"true" rule, and the mirror is
	 * read before the delete so its name can be audited.
	 */
	@RequestMapping(method=RequestMethod.DELETE, value="/{ibmSvcId}/mirror/{mirrorId}", produces="application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteMirror(@PathVariable String ibmSvcId, @PathVariable String mirrorId, 
				@RequestParam(required = false) Map<String, Object> requestParams) {
		this.ibmSvcRegistar.verifyAdminPermission(ibmSvcId);
		IBMSVCClient client = this.getIBMSVCClient(ibmSvcId);
		
		IBMSVCMirrorDeleteParam param = new IBMSVCMirrorDeleteParam();
		Object o = requestParams.get("force");
		if (o != null && o.equals("true")) {
			param.setForce(Boolean.TRUE);
		}
		
		MirrorDetailResource resource = this.mirrorDetailResourceAssembler.toResource(client, mirrorId, ibmSvcId);

		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		httpAuditLogger.logAuditMessage("DELETE", "Deleted mirror " + resource.getName() + " for IBM Spectrum Virtualize server " + ibm.getName(), 
					securityHelper.getSessionId());
		
		client.getIbmsvcProvider().deleteMirror(client, mirrorId, param);
	}
	
	/**
	 * Returns the cached client for a server, or logs in and caches a new one. Most per-server
	 * endpoints obtain their client only through this method, so it is where sessions are created.
	 * Callers that run the permission check first keep a login from happening for callers who fail
	 * it.
	 */
	private IBMSVCClient getIBMSVCClient(String ibmSvcId){
		IBMSVCClient client = sessions.get(ibmSvcId); 
		if (client != null){
			return client;
		}
		// Only a cache miss reads the record here. A cached client is returned without consulting
		// the registrar, so record changes take effect only after eviction.
		IBMSVC ibm = this.ibmSvcRegistar.read(ibmSvcId);
		
		// When login returns null, nothing is cached and null is handed back to the caller. The
		// next request for the same id tries to log in again.
		client = this.ibmSvcConnect.login(ibm);
		if (client != null){
			// Each new client gets the CLI provider and its own server id before it becomes
			// visible in the map. Endpoints call client.getIbmsvcProvider() and rely on both being
			// set.
			client.setIbmsvcProvider(this.ibmsvcUtils.getCliIbmsvcProvider());
			client.setIbmsvcId(ibmSvcId);
			sessions.put(ibmSvcId, client);
		}
		return client;
	}

	/**
	 * Throws IBMSVCStorageExistsInPolicyException when any policy refers to the server, either in
	 * its source list or through an ibmsvc storage workflow whose storage profile sub-policies
	 * name it as a destination. It returns normally when there is no match or when id is null.
	 * Policies and profiles that fail to parse or read are skipped silently.
	 */
	private void checkAssociatedPolicy(String id, String name) {
		if(id == null) return;

		// With id "7" these are "/api/ibmsvc/7" and "/api/ibmsvc/7/". An href ending in
		// ".../api/ibmsvc/7" matches through endsWith, and ".../api/ibmsvc/7/volume/3" matches
		// through contains. ".../api/ibmsvc/70" and ".../api/ibmsvc/17" match neither, because the
		// character before or after the id differs.
		String ibmSvcId = APIIBMSVC+"/"+id;
		String ibmSvcIdPath = APIIBMSVC+"/" + id + "/";
		// found, policyName and str are shared across all policies and never reset. After the
		// loop, policyName holds the name from the last match seen, and that is the name the
		// exception reports.
		Boolean found = false;
		String policyName = "";
		String str = "";
		
		// Every policy is loaded and scanned in memory, so the cost of unregistering grows with
		// the number of policies.
		List<EndeavourPolicyDTO> policies = policyDAO.listAll();
		for(EndeavourPolicyDTO policy : policies) {
			// Skips a policy only when both conditions hold: its type is "recovery" in any letter
			// case, and the lowest bit of its flags is set. A recovery policy without that bit is
			// still scanned.
			if(policy.getType().equalsIgnoreCase(RECOVERY) && ((policy.getFlags() & 1L ) != 0x0L)) //check for the recovery policies
				continue;
			
			//check for Source
			if(policy.getSpecStr() == null)
				continue;
			
			// This try covers JSON parsing and every cast below. A malformed spec or an unexpected
			// value type ends the scan of this one policy and moves on to the next.
			try {
				// A new ObjectMapper parses each policy's spec string into a plain Map, so nested
				// objects come back as Maps and arrays as Lists. The casts below depend on that
				// shape.
				Map<String,Object> spec = (Map<String,Object>)(new ObjectMapper()).readValue(policy.getSpecStr(),Map.class);
				
				List<Object> sources = (List<Object>)spec.get(SOURCE);
				if(sources != null) {		
					for(Object source: sources) {
						// Each source is expected to be a JSON object. A source that is not one
						// throws ClassCastException, which the outer catch absorbs, skipping the
						// rest of this policy.
						Map<String, Object> s = (Map<String, Object>) source;
						
						//check for ibmsvc source ...
						if (s != null && s.get(HREF) != null) {
							String href = (String) s.get(HREF);
							// Uses the same endsWith or contains-with-slash test as the
							// destination checks. For example, a source href
							// ".../api/ibmsvc/7/volume/12" matches server 7.
							if (href != null && (href.contains(ibmSvcIdPath) || href.endsWith(ibmSvcId))) {
								found = true;
								policyName = policy.getName();
								str = "IBM Spectrum Virtualize storage "+name+"("+id+") exists in policy ("+policyName+") source.";
								logger.info(str);
								// This leaves only the sources loop. The workflow check below
								// still runs for the same policy, and the outer loop continues
								// with the next policy.
								break;
							}
						}
					}
				}
				//Now for ibmsvc destination check
				List<Object> workFlows = (List<Object>)spec.get(STORAGEWORKFLOW);
				// Each workflow entry is inspected only when its type equals "ibmsvc" in any
				// letter case. Entries of other types are passed over.
				if(workFlows != null){
					for(Object workFlow: workFlows){
						Map <String, Object> s = (Map <String, Object>) workFlow;
						String storageType = (String)s.get(STORAGETYPE);
						if(storageType != null && storageType.equalsIgnoreCase(IBMSVC)){
							String storageProfileId = (String)s.get(STORAGEPROFILEID);
							if(storageProfileId != null){
								try{
									// The profile id is stored as a string in the workflow. A
									// non-numeric value throws NumberFormatException, which the
									// inner catch absorbs, so that workflow is skipped and the
									// rest are still checked.
									Long profileId = Long.parseLong(storageProfileId);
									// A missing profile, a null spec, or a missing subpolicy list
									// all end in an exception that the inner catch absorbs. The
									// workflow is then treated as not referencing the server.
									StorageProfileDTO dto = storageProfileDAO.read(profileId);

									Map<String, Object> sp = dto.getSpec();
									List<Map<String, Object>> subPolicies = (List<Map<String, Object>>)sp.get(SUBPOLICY);
									// Each sub-policy's spec.destination is examined. Sub-policies
									// without a spec or destination are passed over.
									if(subPolicies.size() > 0){
										for(Map<String, Object> subPolicy : subPolicies){
											Map<String, Object> subPolicySpec = (Map<String, Object>)subPolicy.get(SPEC);
											if(subPolicySpec != null){
												Map<String, Object> dest = (Map<String,Object>) subPolicySpec.get(DESTINATION);
												if(dest != null){
													Map<String, Object> target = (Map<String, Object>)dest.get(TARGET);
													Map<String, Object> fc = (Map<String, Object>) dest.get(FCDESTINATION);
													Map<String, Object> incrFc  = (Map<String, Object> ) dest.get(INCRFCDESTINATION);
													// The three destination kinds are tried in the order
													// target, fcdestination, incrfcdestination, and only
													// the first one present is examined. If target
													// exists but does not match, a matching
													// fcdestination in the same destination is not
													// checked.
													if(target != null){
														String href = (String)target.get(HREF);
														if(href != null && (href.contains(ibmSvcIdPath) || href.endsWith(ibmSvcId))){
															found = true;
															policyName = policy.getName();
															str = "IBM Spectrum Virtualize storage "+name+"("+id+") exists in policy ("+policyName+") destination.";
															logger.info(str);
															// This leaves only the sub-policy loop. Other
															// workflows of this policy and all later policies
															// are still scanned, which is why policyName can end
															// up naming a later policy.
															break;
														}
													}else if(fc != null){
														String href = (String)fc.get(HREF);
														if(href != null && (href.contains(ibmSvcIdPath) || href.endsWith(ibmSvcId))){
															found = true;
															policyName = policy.getName();
															str = "IBM Spectrum Virtualize storage "+name+"("+id+") exists in policy ("+policyName+") destination.";
															logger.info(str);
															break;
														}
													}else if(incrFc != null){
														String href = (String)incrFc.get(HREF);
														if(href != null && (href.contains(ibmSvcIdPath) || href.endsWith(ibmSvcId))){
															found = true;
															policyName = policy.getName();
															str = "IBM Spectrum Virtualize storage "+name+"("+id+") exists in policy ("+policyName+") destination.";
															logger.info(str);
															break;
														}
													}
												}
											}
										}
									}
								}
								catch(Exception e){
									//Skip storage profiles that cannot be read ...
								}
							}
						}
					}
				}
			} catch (Exception e) {
				//Ignore ...
			}
		}
		
		// The message built here replaces any source- or destination-specific text logged above.
		// It names the server, its id and the last matching policy, as in "... storage svc1(7)
		// exists in policy (daily)."
		if(found){
			str = "IBM Spectrum Virtualize storage "+name+"("+id+") exists in policy ("+policyName+").";
			// Throwing here is what stops unregisterIBMSVC before the session eviction and the
			// registrar delete.
			throw new IBMSVCStorageExistsInPolicyException(str);
		}
	}
}
