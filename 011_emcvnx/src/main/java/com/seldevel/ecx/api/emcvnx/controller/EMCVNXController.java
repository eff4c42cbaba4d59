/*
 * Exposes REST endpoints to list, register, read, update and unregister EMCVNX servers, and to
 * read iSCSI portals on a registered server. Each handler hands the work to EMCVNXRegistar and
 * turns the result into a response body through an assembler. It writes an audit entry tagged with
 * the caller's session id only after that work returns without throwing. The portal calls first
 * check read permission, then take a live EMCVNXClient from EMCVNXSession. updateEMCVNX drops the
 * session entry for a server after updating it.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXCreateParams;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXDetailResource;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXDetailResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXsResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.iscsi.IscsiPortalDetailResource;
import com.seldevel.ecx.api.emcvnx.resource.iscsi.IscsiPortalDetailResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.iscsi.IscsiPortalsResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.api.commons.task.TaskHandler;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class EMCVNXController {
	private static final Logger logger = LoggerFactory.getLogger(EMCVNXController.class);
	@Autowired
	private RestClient emcvnxRestClient;
	@Autowired
	private TaskHandler taskHandler;
	@Autowired
	private EMCVNXSession emcvnxSession;

	@Autowired
	private EMCVNXRegistar emcvnxRegistar;
	@Autowired
	private EMCVNXsResourceAssembler emcvnxsResourceAssembler;
	@Autowired
	private EMCVNXDetailResourceAssembler emcvnxDetailResourceAssembler;

	@Autowired
	private IscsiPortalsResourceAssembler iscsiPortalsResourceAccembler;
	@Autowired
	private IscsiPortalDetailResourceAssembler iscsiPortalDetailResourceAssembler;

	@Autowired
	private EnumMessageSource logMessages;
	private static final Locale LOCALE = XSBEnv.getLogLocale();

	@Autowired
	private HttpAuditLogger httpAuditLogger;
	/**
	 * Used only for its message patterns, which each handler fills through MessageFormat with a
	 * resource type and, except for the list call, a resource name.
	 */
	private OperationMessages om = new OperationMessages();

	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Runs once after injection and before any request is served. It passes this controller class
	 * to setUrls on both the task handler and the REST client, so both must already be injected.
	 */
	@PostConstruct
	public void initialize() {
		taskHandler.setUrls(EMCVNXController.class);
		emcvnxRestClient.setUrls(EMCVNXController.class);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getEMCVNXs(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Bundles the raw request parameters with the parsed filter, sort and embed options. Any
		// of these may be null because none of them is required.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The assembler receives the registrar itself and produces the finished JSON string, which
		// is returned unchanged with status 200.
		String resource = emcvnxsResourceAssembler.toResource(emcvnxRegistar, queryOptions);

		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_ALL, "EMCVNX servers"), securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/", produces = "application/json;charset=UTF-8")
	public HttpEntity<EMCVNXDetailResource> registerEMCVNX(@RequestBody @Valid EMCVNXCreateParams emcvnxCreateParams) {
		// The body has already passed bean validation because of @Valid, so create runs only on
		// params that satisfy those constraints.
		EMCVNX emcvnxAdded = emcvnxRegistar.create(emcvnxCreateParams);
		EMCVNXDetailResource resource = emcvnxDetailResourceAssembler.toResource(emcvnxAdded);

		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link with the new id appended, so id 42
		// ends in /42. The OPTIONS handler exposes this header to browser clients.
		headers.setLocation(ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxAdded.getId()).toUri());
		httpAuditLogger.logAuditMessage("POST",
				MessageFormat.format(om.CREATED_RESOURCE, "EMCVNX server", resource.getName()),
				securityHelper.getSessionId());
		return new ResponseEntity<EMCVNXDetailResource>(resource, headers, HttpStatus.CREATED);

	}

	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<EMCVNXDetailResource> getEMCVNX(@PathVariable String emcvnxId) {
		// This one read supplies both the response body and the name used in the audit entry.
		EMCVNX emcvnx = emcvnxRegistar.read(emcvnxId);
		EMCVNXDetailResource resource;
		resource = emcvnxDetailResourceAssembler.toResource(emcvnx);

		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "EMCVNX server", resource.getName()),
				securityHelper.getSessionId());
		return new ResponseEntity<EMCVNXDetailResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.PUT, value = "/{emcvnxId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<EMCVNXDetailResource> updateEMCVNX(@RequestBody @Valid EMCVNXCreateParams emcvnxCreateParams,
			@PathVariable String emcvnxId, @RequestParam(value = "upgradeIdentity", required = false) Boolean upgradeIdentity) {
		// upgradeIdentity is optional and may arrive as null; it is passed through unchanged. The
		// session entry is removed only after update returns, so a failed update leaves the cached
		// session in place.
		EMCVNX emcvnxUpdated = emcvnxRegistar.update(emcvnxCreateParams, emcvnxId, upgradeIdentity);
		// removing the cached session of this server
		emcvnxSession.remove(emcvnxId);
		EMCVNXDetailResource resource = emcvnxDetailResourceAssembler.toResource(emcvnxUpdated);
		httpAuditLogger.logAuditMessage("PUT",
				MessageFormat.format(om.UPDATED_RESOURCE, "EMCVNX server", resource.getName()),
				securityHelper.getSessionId());
		return new ResponseEntity<EMCVNXDetailResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void unregisterEMCVNX(@PathVariable String emcvnxId) {
		// look up the server name for the audit message before unregistering it
		EMCVNX emcvnx = emcvnxRegistar.read(emcvnxId);
		// If delete throws, no audit entry is written. On success the response is 204 with an
		// empty body.
		emcvnxRegistar.delete(emcvnxId);
		httpAuditLogger.logAuditMessage("DELETE",
				MessageFormat.format(om.DELETED_RESOURCE, "EMCVNX server", emcvnx.getName()),
				securityHelper.getSessionId());
	}

	/**
	 * Answers any OPTIONS request under this controller's path with CORS headers that allow every
	 * origin and expose Location, so browsers can read the header that registerEMCVNX sets.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS, DELETE");
		headers.add("Access-Control-Allow-Origin", "*");
		headers.add("Access-Control-Expose-Headers", "Location");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/iscsiportal", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getIscsiPortals(@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The permission check comes before any record lookup or connection to the server.
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The record is read here only to put the server name into the audit entry.
		EMCVNX emcvnx = emcvnxRegistar.read(emcvnxId);
		// The client is fetched by server id from the session holder, which is the entry that
		// updateEMCVNX removes.
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String resource = iscsiPortalsResourceAccembler.toResource(client, emcvnxId, queryOptions);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved iscsi portals for emcvnx server " + emcvnx.getName(), securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/iscsiportal/{iscsiPortalId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IscsiPortalDetailResource> getIscsiPortal(@PathVariable String emcvnxId,
			@PathVariable String iscsiPortalId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		IscsiPortalDetailResource resource = iscsiPortalDetailResourceAssembler.toResource(client, iscsiPortalId,
				emcvnxId);
		// Unlike getIscsiPortals, this method reads the server record after it builds the portal
		// resource. The audit entry needs both the portal name and the server name.
		EMCVNX emcvnx = emcvnxRegistar.read(emcvnxId);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved iscsi portal " + resource.getIscsiPortal().getName() + " for emcvnx server "
						+ emcvnx.getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<IscsiPortalDetailResource>(resource, HttpStatus.OK);
	}

}
