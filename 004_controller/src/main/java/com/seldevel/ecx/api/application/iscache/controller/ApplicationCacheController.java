/*
 * Serves read-only REST endpoints under the iscache path for application instances, their app
 * server VMs and databases, and database groups, plus a catch-all OPTIONS response. Each GET
 * handler writes an audit entry through HttpAuditLogger, tagged with the caller's session id, and
 * hands the actual lookup to an HttpResponseProvider. That provider comes from a factory keyed by
 * this application's controller info and is stored once at startup, so every handler depends on
 * the initializer having run. Several handlers call the provider an extra time only to get a
 * display name for the audit text.
 */
package com.seldevel.ecx.api.application.iscache.controller;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.httpprovider.HttpResponseProvider;
import com.seldevel.ecx.api.application.httpprovider.ProviderFactory;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupsResource;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseController;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * This controller provides REST API support for Intersystems Cache.
 *
 */
@Controller
@RequestMapping("iscache")
public class ApplicationCacheController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationCacheController.class);
	private final static Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Provider shared by every handler; it stays null until initialize() runs after injection, and
	 * is never reassigned afterwards.
	 */
	private HttpResponseProvider httpResponseProvider;

	/**
	 * The qualifier selects the bean named httpResponseProviderFactory, so other ProviderFactory
	 * beans in the context are not injected here.
	 */
	@Autowired
	@Qualifier("httpResponseProviderFactory")
	private ProviderFactory httpResponseProviderFactory;

	/**
	 * Passed to the factory so that it returns the provider variant for this application type
	 * rather than another one.
	 */
	@Autowired
	private ApplicationControllerInfo cacheApplicationControllerInfo;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	/**
	 * Source of the session id attached to every audit message in this controller.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Holds the RETRIEVED_ALL and RETRIEVED_RESOURCE templates. MessageFormat fills them with a
	 * resource label and, for single items, that item's name.
	 */
	private OperationMessages om = new OperationMessages();

	@PostConstruct
	public void initialize() {
		// The factory's result is cast to HttpResponseProvider. If the factory returns another
		// type, startup fails here with a ClassCastException instead of a later request failing.
		this.httpResponseProvider = (HttpResponseProvider) this.httpResponseProviderFactory.getInstance(this.cacheApplicationControllerInfo);
	}

	@RequestMapping(method = RequestMethod.GET, value = "", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationResource> getApplication(@RequestParam(value = "parenturl", required=false) String parentUrl) {
		// An audit entry is written only when a parent URL is supplied; a plain GET without it is
		// not audited.
		if(parentUrl != null) {
			httpAuditLogger.logAuditMessage("GET", "Retrieved InterSystems Cache application from parent url " + parentUrl, securityHelper.getSessionId());
		}
	    return this.httpResponseProvider.getApplication(parentUrl);	    		    
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "instance", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getApplications(
			@RequestParam(value="filter", required = false) Filters inFilters,
			@RequestParam(value="sort", required = false) Sorters inSort,
			@RequestParam(value="embed", required = false) Embed embedMask,
			@RequestParam(required = false) Map<String, Object> allRequestParams) {		
		// The audit entry is written before the provider is called, so it is recorded even if the
		// retrieval then fails.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "InterSystems Cache application instances"), securityHelper.getSessionId());
		return this.httpResponseProvider.getApplications(inFilters, inSort, embedMask, allRequestParams);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable String instanceId) {
		// The order is reversed from the list endpoints: the instance is fetched first because its
		// name goes into the audit text. A null body would make getName() throw before anything is
		// logged.
		HttpEntity<InstanceResource> resp = this.httpResponseProvider.getApplicationInstances(instanceId);
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application instance", resp.getBody().getName()), securityHelper.getSessionId());
		return resp;
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/appservervm", produces = "application/json;charset=UTF-8")
	public HttpEntity<AppServerVmsResource> getAppServerVms(
			@PathVariable String instanceId,
			@RequestParam(value="filter", required = false) Filters inFilters,
			@RequestParam(value="sort", required = false) Sorters inSort,
			@RequestParam(value="embed", required = false) Embed embedMask,
			 @RequestParam(required = false) Map<String, Object> allRequestParams) {		
		// This instance lookup exists only to get the name for the audit message. An unknown
		// instanceId therefore fails here, before the VM query runs.
		HttpEntity<InstanceResource> instance = this.httpResponseProvider.getApplicationInstances(instanceId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all app server VMs from InterSystems Cache application instance " + instance.getBody().getName(), securityHelper.getSessionId());
		return this.httpResponseProvider.getAppServerVms(instanceId, inFilters, inSort, embedMask, allRequestParams);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabases(
			@PathVariable String instanceId,
			@RequestParam(value="filter", required = false) Filters inFilters,
			@RequestParam(value="sort", required = false) Sorters inSort,
			@RequestParam(value="embed", required = false) Embed embedMask,
			 @RequestParam(required = false) Map<String, Object> allRequestParams) {		
		// Same pattern as the app server VM endpoint: the instance is resolved first for its name,
		// and then the database list is fetched separately.
		HttpEntity<InstanceResource> instance = this.httpResponseProvider.getApplicationInstances(instanceId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all databases from InterSystems Cache application instance " + instance.getBody().getName(), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabases(instanceId, inFilters, inSort, embedMask, allRequestParams);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabase(
			@PathVariable String instanceId,
			@PathVariable String databaseId) {		
		// The instance is resolved for its name. On the next line the database is also fetched
		// once for the audit text, and it is fetched again for the response, so the provider
		// serves two identical getDatabase calls per request.
		HttpEntity<InstanceResource> instance = this.httpResponseProvider.getApplicationInstances(instanceId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved database " + this.httpResponseProvider.getDatabase(instanceId, databaseId).getBody().getName() + " for InterSystems Cache application instance " + instance.getBody().getName(), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabase(instanceId, databaseId);
	}

	@RequestMapping(method = RequestMethod.GET, value = "database/{databaseId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String databaseId) {		
		// The database is looked up twice, once here to put its name in the audit message and once
		// more for the returned entity.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application database", this.httpResponseProvider.getDatabase(databaseId).getBody().getName()), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabase(databaseId);
	}

	@RequestMapping(method = RequestMethod.GET, value = "databasegroup", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(
			@RequestParam(value="filter", required = false) Filters inFilters,
			@RequestParam(value="sort", required = false) Sorters inSort,
			@RequestParam(value="embed", required = false) Embed embedMask,
			@RequestParam(required = false) Map<String, Object> allRequestParams) {		
		// Like the instance list, this is audited before retrieval with a fixed label and no
		// filter details.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "InterSystems Cache application database groups"), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabaseGroups(inFilters, inSort, embedMask, allRequestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable String groupId) {
		// The group name sits one level deeper than other resources, at getDbGroup().getName().
		// The group is fetched here and again on return.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application database group ", this.httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabaseGroup(groupId);
	}

	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}/instance", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(
			@PathVariable String groupId,
			@RequestParam(value="filter", required = false) Filters inFilters,
			@RequestParam(value="sort", required = false) Sorters inSort,
			@RequestParam(value="embed", required = false) Embed embedMask,
			@RequestParam(required = false) Map<String, Object> allRequestParams) {		
		// The group is fetched only to name it in the audit entry. The instance list itself comes
		// from a separate call that carries the filter, sort and embed options.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application database group instances ", this.httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabaseGroupInstance(groupId, inFilters, inSort, embedMask, allRequestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}/database", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(
			@PathVariable String groupId,
			@RequestParam(value="filter", required = false) Filters inFilters,
			@RequestParam(value="sort", required = false) Sorters inSort,
			@RequestParam(value="embed", required = false) Embed embedMask,
			@RequestParam(required = false) Map<String, Object> allRequestParams) {		
		// Same extra group lookup as the instance listing. An unknown groupId fails during this
		// audit step, before any database query runs.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application database group databases", this.httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()), securityHelper.getSessionId());
		return this.httpResponseProvider.getDatabasesByGroup(groupId, inFilters, inSort, embedMask, allRequestParams);
	}

	/**
	 * Matches OPTIONS for any path under iscache, so a CORS preflight gets an answer without
	 * reaching the GET handlers.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		// Allow lists only GET and OPTIONS because every other mapping in this controller is a
		// GET.
		headers.add(HttpHeaders.ALLOW, "GET, OPTIONS");
		// A wildcard origin lets pages from any origin read responses. The Location header is
		// exposed so that clients can read it across origins.
		headers.add("Access-Control-Allow-Origin", "*");
		headers.add("Access-Control-Expose-Headers", "Location");
		// A raw ResponseEntity with headers and status 200 and no body. The produces attribute has
		// no effect on the content here.
		return new ResponseEntity(headers, HttpStatus.OK);
	}

}
