/*
 * Serves read-only JSON endpoints under "sql" for SQL application instances, their databases and
 * app server VMs, and database groups. Each GET handler writes an audit entry tagged with the
 * caller's session id, then delegates to the HttpResponseProvider built at startup. Many audit
 * texts need a resource name, so those handlers first call the provider just to read that name,
 * then call it again for the response they return. If an exception comes out of that first call,
 * no audit entry is written and nothing is returned. A single OPTIONS handler answers for every
 * path under "sql".
 */
package com.seldevel.ecx.api.application.sql.controller;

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

@Controller
@RequestMapping("sql")
public class ApplicationSqlController  extends BaseController {
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationSqlController.class);
	private final static Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Null until initialize runs; after that, every handler shares this one provider.
	 */
	private HttpResponseProvider httpResponseProvider;
	
	@Autowired
	@Qualifier("httpResponseProviderFactory")
	private ProviderFactory httpResponseProviderFactory;
	
	/**
	 * If several ApplicationControllerInfo beans exist, Spring matches this field by its name; it
	 * tells the factory which provider to build.
	 */
	@Autowired
	private ApplicationControllerInfo sqlApplicationControllerInfo;
	
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	/**
	 * Holds the RETRIEVED_ALL and RETRIEVED_RESOURCE patterns that MessageFormat fills below with
	 * a resource label and, where given, a name.
	 */
	private OperationMessages om = new OperationMessages();

	/**
	 * Runs after the autowired fields are injected, so the factory and info are set here; the cast
	 * fails at startup if the factory returns another type.
	 */
	@PostConstruct
	public void initialize()
	{
		httpResponseProvider = (HttpResponseProvider) httpResponseProviderFactory.getInstance(sqlApplicationControllerInfo) ;
	}
	
	/**
	 * The optional parenturl arrives as null when it is absent and is passed on unchanged.
	 */
	@RequestMapping(method=RequestMethod.GET, value = "", produces="application/json;charset=UTF-8")
	public HttpEntity<ApplicationResource> getApplication(@RequestParam(value="parenturl", required=false) String parentUrl) {
		
		// The audit is written before delegating, so a failing provider call still leaves an
		// entry.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "SQL application from parent url"), securityHelper.getSessionId());
		return httpResponseProvider.getApplication(parentUrl);
	}
	
	/**
	 * The untyped map receives every query parameter, so filter, sort and embed appear both parsed
	 * and raw in requestParams.
	 */
	@RequestMapping(method=RequestMethod.GET, value = "instance", produces="application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getApplications(@RequestParam(value="filter", required=false) Filters filters, 
	        @RequestParam(value="sort", required=false) Sorters sorters,
	        @RequestParam(value="embed", required=false) Embed embed,
	        @RequestParam(required = false) Map<String,Object> requestParams) {
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "SQL application instances"), securityHelper.getSessionId());
		return httpResponseProvider.getApplications(filters, sorters, embed, requestParams);
	}
	
	@RequestMapping(method=RequestMethod.GET, value = "instance/{instanceId}", produces="application/json;charset=UTF-8")
	public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable java.lang.String instanceId) {
		
		// This first provider call exists only to get the instance name for the audit text; the
		// returned response comes from a second call.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "SQL instance", 
				httpResponseProvider.getApplicationInstances(instanceId).getBody().getName()), securityHelper.getSessionId());
		return httpResponseProvider.getApplicationInstances(instanceId);
	}
	
	/**
	 * The instance is looked up only to name it in the audit, while the VM list comes from a
	 * separate provider call scoped by the same id.
	 */
	@RequestMapping(method=RequestMethod.GET, value = "instance/{instanceId}/appservervm", produces="application/json;charset=UTF-8")
	public  HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String instanceId, @RequestParam(value="filter", required=false) Filters filters, 
	        @RequestParam(value="sort", required=false) Sorters sorters,
	        @RequestParam(value="embed", required=false) Embed embed,
	        @RequestParam(required = false) Map<String,Object> requestParams) {
		
		// This message is plain concatenation, not an om template, so it is not formatted by
		// MessageFormat.
		httpAuditLogger.logAuditMessage("GET", "Retrieved App Server VMs for SQL application instance " + 
				httpResponseProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
		return httpResponseProvider.getAppServerVms(instanceId, filters, sorters, embed, requestParams);
	}
	
	@RequestMapping(method=RequestMethod.GET, value = "instance/{instanceId}/database", produces="application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable java.lang.String instanceId, @RequestParam(value="filter", required=false) Filters filters, 
	        @RequestParam(value="sort", required=false) Sorters sorters,
	        @RequestParam(value="embed", required=false) Embed embed,
	        @RequestParam(required = false) Map<String,Object> requestParams) {
		
		// The instance lookup here is again only for the audit name; the databases come from
		// getDatabases.
		httpAuditLogger.logAuditMessage("GET", "Retrieved databases for SQL application instance " + 
				httpResponseProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
		return httpResponseProvider.getDatabases(instanceId, filters, sorters, embed, requestParams);
	}
	
	@RequestMapping(method=RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}", produces="application/json;charset=UTF-8")
	public  HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String instanceId, @PathVariable String databaseId) {
		
		// Three provider calls in total: the database and instance lookups build the audit text,
		// then the database is fetched again for the response.
		httpAuditLogger.logAuditMessage("GET", "Retrieved database " + httpResponseProvider.getDatabase(instanceId, databaseId).getBody().getName() + 
				" for SQL instance " + httpResponseProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
		return httpResponseProvider.getDatabase(instanceId, databaseId);
	}
	
	/**
	 * Same return type as the instance-scoped getDatabase, but resolves the database by its id
	 * alone.
	 */
	@RequestMapping(method=RequestMethod.GET, value = "database/{databaseId}", produces="application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable java.lang.String databaseId) {
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "SQL application database", 
				httpResponseProvider.getDatabase(databaseId).getBody().getName()), securityHelper.getSessionId());
		return httpResponseProvider.getDatabase(databaseId);
	}
	
	/**
	 * The list takes no path id, so the audit text needs no lookup.
	 */
	@RequestMapping(method=RequestMethod.GET, value = "databasegroup", produces="application/json;charset=UTF-8")
	public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(@RequestParam(value="filter", required=false) Filters filters, 
	        @RequestParam(value="sort", required=false) Sorters sorters,
	        @RequestParam(value="embed", required=false) Embed embed, @RequestParam(required = false) Map<String,Object> requestParams) {
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "SQL application database groups"), securityHelper.getSessionId());
		return httpResponseProvider.getDatabaseGroups(filters, sorters, embed, requestParams);
	}
	
	@RequestMapping(method=RequestMethod.GET, value = "databasegroup/{groupId}", produces="application/json;charset=UTF-8")
	public  HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable String groupId) {
		
		// A group's name sits one level deeper, under getDbGroup, unlike instances and databases.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "SQL application database group", 
				httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()), securityHelper.getSessionId());
		return httpResponseProvider.getDatabaseGroup(groupId);
	}
	
	@RequestMapping(method=RequestMethod.GET, value = "databasegroup/{groupId}/instance", produces="application/json;charset=UTF-8")
	public  HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(@PathVariable String groupId, @RequestParam(value="filter", required=false) Filters filters, 
	        @RequestParam(value="sort", required=false) Sorters sorters,
	        @RequestParam(value="embed", required=false) Embed embed, @RequestParam(required = false) Map<String,Object> requestParams) {
		
		// The label keeps a trailing space before the group name is filled in; the group is looked
		// up only for that name.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "SQL application instances for database group ",
				httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()), securityHelper.getSessionId());
		return httpResponseProvider.getDatabaseGroupInstance(groupId, filters, sorters, embed, requestParams);
	}
	
	@RequestMapping(method=RequestMethod.GET, value = "databasegroup/{groupId}/database", produces="application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(@PathVariable java.lang.String groupId, @RequestParam(value="filter", required=false) Filters filters, 
	        @RequestParam(value="sort", required=false) Sorters sorters, @RequestParam(value="embed", required=false) Embed embed,
	        @RequestParam(required = false) Map<String,Object> requestParams) {
		
		// The group lookup serves only the audit text; the databases come from
		// getDatabasesByGroup.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "SQL application databases for database group ",
				httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()), securityHelper.getSessionId());
		return httpResponseProvider.getDatabasesByGroup(groupId, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method=RequestMethod.GET, value = "databasegroup/{groupId}/database/{databaseId}", produces="application/json;charset=UTF-8")
	public  HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(@PathVariable String groupId, @PathVariable String databaseId) {
		
		// Audit text is built from the database-by-group lookup first, then the group lookup,
		// before the third call whose result is returned.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog database " +
				httpResponseProvider.getDatabaseByGroup(groupId, databaseId).getBody().getName() + " for SQL database group " + 
				httpResponseProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName(), securityHelper.getSessionId());
		return httpResponseProvider.getDatabaseByGroup(groupId, databaseId);
	}

	@SuppressWarnings("rawtypes")
	@RequestMapping(value="/**", method=RequestMethod.OPTIONS, produces="application/json;charset=UTF-8")
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		// Lists the only two methods this controller maps.
		headers.add("Allow", "GET, OPTIONS");
		// The wildcard lets a page from any origin read these responses.
		headers.add("Access-Control-Allow-Origin", "*");
		// Lets browser scripts read the Location header, which they could not read otherwise.
		headers.add("Access-Control-Expose-Headers", "Location");
		// The raw ResponseEntity carries headers only, with no body and status 200.
		return new  ResponseEntity(headers, org.springframework.http.HttpStatus.OK);
	}

}
