/*
 * Exposes read-only catalog lookups plus query and search endpoints for one application type under
 * the "iscache" path, and hands every request to a single catalog provider. The provider is
 * created once, after injection, by a factory that is given this controller's application info,
 * and all handlers share it. Each handler first writes an audit entry tagged with the HTTP verb
 * and the caller's session id, then returns the provider's response unchanged. Many audit messages
 * include a resource name, which the handler gets by calling the provider for that resource before
 * the main call, so those requests reach the provider more than once.
 */
package com.seldevel.ecx.api.application.iscache.controller;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.httpprovider.HttpResponseCatalogProvider;
import com.seldevel.ecx.api.application.httpprovider.ProviderFactory;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupsResource;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("iscache")
public class ApplicationCacheCatalogController extends BaseController {

	/**
	 * Stays null until init runs; every handler dereferences it, so the handlers depend on the
	 * post-construction step having completed.
	 */
	private HttpResponseCatalogProvider httpResponseCatalogProvider;
	@Autowired
	@Qualifier("httpResponseCatalogProviderFactory")
	private ProviderFactory httpResponseCatalogProviderFactory;
	@Autowired
    private ApplicationControllerInfo cacheApplicationControllerInfo;
	
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	@Autowired
	private SecurityHelper securityHelper;
	/**
	 * One instance is shared by all requests; only its message templates are read here.
	 */
	private OperationMessages om= new OperationMessages();
	
	@PostConstruct
	public void init(){
		// The factory picks the provider from the injected application info, and the cast assumes
		// it returns a catalog provider; a different type fails here at startup.
		this.httpResponseCatalogProvider = (HttpResponseCatalogProvider) httpResponseCatalogProviderFactory.getInstance(cacheApplicationControllerInfo);
	}
	
	/**
	 * The mapping requires a "time" request parameter to be present, so a GET to "instance"
	 * without it does not match this handler.
	 */
	@RequestMapping(method = RequestMethod.GET,value="instance",  params="time", produces = "application/json;charset=UTF-8" )
	public HttpEntity<ApplicationInstancesResource> getApplications(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required=false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams) {
		
		// The audit message is built from a fixed description, so it does not depend on any
		// provider call.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE,"all InterSystems Cache application cataloged ","instances"),
				securityHelper.getSessionId());
		// Because the map parameter has no name, it receives every request parameter, including
		// filter, sort, embed and time, alongside the typed arguments.
		return httpResponseCatalogProvider.getApplications( filters,  sorters,  embed,  requestParams);
	}
	
	@RequestMapping(method = RequestMethod.GET,value="instance/{instanceId}",  params="time", produces = "application/json;charset=UTF-8" )
    public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable String instanceId) {
    	
		// The provider is called here only to read the instance name for the audit text; if that
		// lookup throws, the request ends before the response is built below.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application cataloged instance ",
						httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName()),
				securityHelper.getSessionId());
        // This second call to the same provider method produces the returned response, separate
        // from the lookup used for auditing.
        return httpResponseCatalogProvider.getApplicationInstances( instanceId);
    }
	
	@RequestMapping(method = RequestMethod.GET,value="instance/{instanceId}/appservervm",  params="time", produces = "application/json;charset=UTF-8" )
	public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String instanceId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {
		
		// Auditing resolves the instance name through the provider before the VM list is fetched,
		// so an unknown instance id fails at this step.
		httpAuditLogger.logAuditMessage("GET", 
				"Retrieved all app server VMs for InterSystems Cache application cataloged instance "+httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
        return httpResponseCatalogProvider.getAppServerVms(instanceId, filters, sorters, embed, requestParams);
    }
	
	/**
	 * An absent maskedonly parameter binds to false, because the primitive boolean takes false
	 * when the value is missing and not required.
	 */
	@RequestMapping(method = RequestMethod.GET,value="instance/{instanceId}/database",  params="time", produces = "application/json;charset=UTF-8" )
	public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String instanceId,
			@RequestParam(required=false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required=false) Embed embeds,
			@RequestParam(required=false) Map<String,Object> requestParams) {
		
		httpAuditLogger.logAuditMessage("GET", 
				"Retrieved all databases for InterSystems Cache application cataloged instance "+httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
		// The maskedonly flag and the query modifiers are passed through untouched; any filtering
		// by them happens in the provider.
		return httpResponseCatalogProvider.getDatabases(instanceId,maskedonly,filters,sorters,embeds,requestParams);
	}
	
	@RequestMapping(method = RequestMethod.GET,value="instance/{instanceId}/database/{databaseId}",  params="time", produces = "application/json;charset=UTF-8" )
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String instanceId,
			@PathVariable String databaseId) {
		
		// Two provider lookups run before the main call, one for the database name and one for the
		// instance name, so this request calls the provider three times.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved database "+httpResponseCatalogProvider.getDatabase(instanceId,databaseId).getBody().getName()+" for InterSystems Cache application catagoled instance "+httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabase(instanceId, databaseId);
	}
	
	/**
	 * Overloads the instance-scoped getDatabase and addresses a database by its id alone, so it
	 * does not check which instance holds it.
	 */
	@RequestMapping(method = RequestMethod.GET,value="database/{databaseId}",  params="time", produces = "application/json;charset=UTF-8" )
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String databaseId) {
		
		// The database name for the audit comes from the id-only lookup, the same method whose
		// result is returned below.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE,"InterSystems Cache application cataloged database",
						httpResponseCatalogProvider.getDatabase(databaseId).getBody().getName()),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabase( databaseId);
	}
	
		
		/**
		 * Unlike most handlers here, this mapping does not require a "time" parameter.
		 */
		@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}/version", produces = "application/json;charset=UTF-8")
		public HttpEntity<ApplicationVersionsResource> getDatabaseVersions(@PathVariable String instanceId, @PathVariable String databaseId, @RequestParam(required=false) boolean maskedonly,
				 @RequestParam(value = "filter", required = false) Filters filters,
		         @RequestParam(value = "sort", required = false) Sorters sorters,
		         @RequestParam(value = "embed", required=false) Embed embeds,
		         @RequestParam(required=false) Map<String,Object> requestParams) {
			
			// The database name is looked up by database id alone, without the instance id, while
			// the instance name is looked up separately.
			httpAuditLogger.logAuditMessage("GET", 
					"Retrieved InterSystems Cache application cataloged database versions for "+httpResponseCatalogProvider.getDatabase(databaseId).getBody().getName()+" for instance "+httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
			return httpResponseCatalogProvider.getDatabaseVersions(instanceId, databaseId, maskedonly, filters, sorters, embeds, requestParams);
		}
		
		/**
		 * Also mapped without a "time" parameter; "version/latest" is a literal path, so it is not
		 * captured by any version id variable.
		 */
		@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}/version/latest", produces = "application/json;charset=UTF-8")
		public HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(@PathVariable String instanceId, @PathVariable String databaseId,
				@RequestParam(required=false) boolean maskedonly,
				@RequestParam(value = "nothreat", required = false) boolean noThreat,
				@RequestParam(value = "filter", required = false) Filters filters,
		        @RequestParam(value = "sort", required = false) Sorters sorters,
		        @RequestParam(value = "embed", required=false) Embed embeds,
		        @RequestParam(required=false) Map<String,Object> requestParams) {
			
			// Both names are resolved through the provider before the latest version is fetched,
			// so a bad database or instance id stops the request here.
			httpAuditLogger.logAuditMessage("GET", 
					"Retrieved latest InterSystems Cache application cataloged database versions for "+httpResponseCatalogProvider.getDatabase(databaseId).getBody().getName()+" for instance "+httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(), securityHelper.getSessionId());
			return httpResponseCatalogProvider.getDatabaseLatestVersion(instanceId,databaseId,maskedonly,noThreat,filters,sorters,embeds,requestParams);
		}
		
		/**
		 * The audit text uses the "retrieved all" template, which takes one argument instead of
		 * the resource-name template used elsewhere.
		 */
		@RequestMapping(method = RequestMethod.GET,value="databasegroup",  params="time", produces = "application/json;charset=UTF-8" )
		public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(
				@RequestParam(value = "filter", required = false) Filters filters,
		        @RequestParam(value = "sort", required = false) Sorters sorters,
		        @RequestParam(value = "embed", required=false) Embed embed,
		        @RequestParam(required=false) Map<String,Object> requestParams) {
			
			httpAuditLogger.logAuditMessage("GET",
					MessageFormat.format(om.RETRIEVED_ALL,"InterSystems Cache application cataloged database groups"),
					securityHelper.getSessionId());
			return httpResponseCatalogProvider.getDatabaseGroups( filters,  sorters,  embed,  requestParams);
		}
		
		/**
		 * Group lookups return a resource that wraps the group, so names are read one level deeper
		 * than for instances and databases.
		 */
		@RequestMapping(method = RequestMethod.GET,value="databasegroup/{groupId}", params="time", produces = "application/json;charset=UTF-8" )
	    public HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable String groupId) {
	    	
			// The group name for the audit comes from the same provider method that produces the
			// response below, so the group is fetched twice.
			httpAuditLogger.logAuditMessage("GET",
					MessageFormat.format(om.RETRIEVED_RESOURCE,"InterSystems Cache application cataloged database group",
							httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()),
					securityHelper.getSessionId());
	        return httpResponseCatalogProvider.getDatabaseGroup( groupId);
	    }
		
		
		@RequestMapping(method = RequestMethod.GET,value="databasegroup/{groupId}/instance",  params="time", produces = "application/json;charset=UTF-8" )
		public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(@PathVariable String groupId,
				@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required=false) Embed embeds,
				@RequestParam(required=false) Map<String,Object> requestParams) {
			
			// The group id is resolved to its name first; the instance list itself is produced by
			// a separate provider call.
			httpAuditLogger.logAuditMessage("GET", 
					"Retrieved InterSystems Cache application cataloged instances for database group "+httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName(), securityHelper.getSessionId());
			return httpResponseCatalogProvider.getDatabaseGroupInstance(groupId,filters,sorters,embeds,requestParams);
		}
		
		@RequestMapping(method = RequestMethod.GET,value="databasegroup/{groupId}/database",  params="time", produces = "application/json;charset=UTF-8" )
		public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(@PathVariable String groupId,
				@RequestParam(required=false) boolean maskedonly,
				@RequestParam(value = "filter", required = false) Filters filters,
	            @RequestParam(value = "sort", required = false) Sorters sorters,
	            @RequestParam(value = "embed", required=false) Embed embeds,
				@RequestParam(required=false) Map<String,Object> requestParams) {
			
			// The group name is looked up before the databases are listed, so an unknown group id
			// fails before the list call.
			httpAuditLogger.logAuditMessage("GET", 
					"Retrieved InterSystems Cache application cataloged databases for database group "+httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName(), securityHelper.getSessionId());
			return httpResponseCatalogProvider.getDatabasesByGroup(groupId,maskedonly,filters,sorters,embeds,requestParams);
		}
		
		
		/**
		 * Mapped without a "time" parameter, and the audit message uses the raw version id, so no
		 * extra provider lookup occurs.
		 */
		@RequestMapping(method = RequestMethod.GET,value="version/{versionId}", produces = "application/json;charset=UTF-8" )
	    public HttpEntity<BaseResourceSupport> getObjectVersion(@PathVariable String versionId) {
	    	
			httpAuditLogger.logAuditMessage("GET", 
					MessageFormat.format(om.RETRIEVED_RESOURCE, "InterSystems Cache application version",versionId),
					securityHelper.getSessionId());
	        // The return type is the shared base resource type, so the concrete version resource
	        // depends on the provider.
	        return httpResponseCatalogProvider.getObjectVersion( versionId);
	    }
		
		/**
		 * A POST whose JSON body binds to the query parameters object; the query is scoped to this
		 * controller's application type.
		 */
		@RequestMapping(method = RequestMethod.POST, value = "query", produces = "application/json;charset=UTF-8")
		public HttpEntity<ApplicationQueryResource> query(@RequestParam(required=false) Map<String,Object> requestParams,@RequestBody ApplicationQueryParams queryBody) {
			
			httpAuditLogger.logAuditMessage("POST", 
					"Queried InterSystems Cache application catalog", securityHelper.getSessionId());
			// The application type is read from the injected controller info on each call, so the
			// provider receives the same type that was used to create it.
			return httpResponseCatalogProvider.query(cacheApplicationControllerInfo.getApplicationType(),requestParams, queryBody);
	    }
		
		/**
		 * resourceType is required, so a search without it is rejected before this method runs;
		 * the body is taken as a free-form map.
		 */
		@RequestMapping(method = RequestMethod.POST, value = "search", produces = "application/json;charset=UTF-8")
		public HttpEntity<BaseResourcesSupport> search(@RequestParam String resourceType, @RequestParam(required=false) boolean maskedonly,
				@RequestParam(required=false) boolean caseSensitive,@RequestParam(required=false) Map<String,Object> requestParams, @RequestBody Map<String,Object> queryBody) {
			
			// The audit text is fixed and records neither the resource type nor the search terms.
			httpAuditLogger.logAuditMessage("POST", 
					"Searched InterSystems Cache application catalog", securityHelper.getSessionId());			
			// Flags default to false when absent and are passed through together with the
			// application type, resource type and raw body.
			return httpResponseCatalogProvider.search(cacheApplicationControllerInfo.getApplicationType(),resourceType,maskedonly,caseSensitive,requestParams, queryBody);
		}
}
