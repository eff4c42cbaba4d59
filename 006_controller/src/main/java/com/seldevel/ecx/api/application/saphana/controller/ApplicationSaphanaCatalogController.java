/*
 * Serves read-only catalog views of Saphana application data over HTTP under the saphana path,
 * plus POST query and search endpoints. Each handler writes an audit entry tagged with the
 * caller's session id, then hands the lookup to the catalog provider that init obtains from the
 * factory for the Saphana controller info. No handler here changes the provider's response. Most
 * GET mappings require a time query parameter, which separates them from the same paths in
 * ApplicationSaphanaController. Audit texts that name an instance, database or group fetch that
 * object from the provider first, so those requests call the provider more than once.
 */
package com.seldevel.ecx.api.application.saphana.controller;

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

/**
 * Shares the saphana base path with ApplicationSaphanaController; where both map the same path,
 * Spring sends a request here only when the time parameter is present, because a mapping with a
 * params condition is more specific than the same path without one.
 */
@Controller
@RequestMapping("saphana")
public class ApplicationSaphanaCatalogController extends BaseController {
    
    /**
     * Provider that every handler delegates to; it stays null until init runs, so no handler may
     * be reached before initialization.
     */
    private HttpResponseCatalogProvider httpResponseCatalogProvider;

    /**
     * Selects the catalog provider factory bean by name; in this class it is used only once, in
     * init.
     */
    @Autowired
    @Qualifier("httpResponseCatalogProviderFactory")
    private ProviderFactory httpResponseCatalogProviderFactory;

    /**
     * Decides which provider the factory returns, and supplies the application type that query and
     * search pass on.
     */
    @Autowired
    private ApplicationControllerInfo saphanaApplicationControllerInfo;
    
    /**
     * Receives one audit entry per request, each written before the data returned to the caller is
     * requested.
     */
    @Autowired
    private HttpAuditLogger httpAuditLogger;
    
    /**
     * Supplies the session id attached to every audit entry.
     */
    @Autowired
    private SecurityHelper securityHelper;

    /**
     * Holds the message patterns used with MessageFormat below; RETRIEVED_ALL is given one
     * argument and RETRIEVED_RESOURCE two.
     */
    private OperationMessages om = new OperationMessages();

    /**
     * Runs after injection, so the factory and controller info are already set when the provider
     * is requested.
     */
    @PostConstruct
    public void init() {
        // The cast means a factory that returns any other provider type fails bean startup with
        // ClassCastException, rather than failing at the first request.
        this.httpResponseCatalogProvider = (HttpResponseCatalogProvider)this.httpResponseCatalogProviderFactory.getInstance(this.saphanaApplicationControllerInfo);
    }

    /**
     * Lists instances, but only when time is present. requestParams, an unnamed Map, receives
     * every query parameter: for ?time=5&sort=name it holds both time and sort, alongside the
     * parsed Sorters.
     */
    @RequestMapping(value={"instance"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationInstancesResource> getApplications(@RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        // The audit entry is written before the provider call, so it is recorded even if the
        // listing then fails.
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_ALL,
                                                    "Saphana application instances from catalog"),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getApplications(filters, sorters, embed, requestParams);
    }

    /**
     * The provider is called twice for one instance, once to name it in the audit text and once
     * for the response, so the logged name and the returned body come from separate lookups.
     */
    @RequestMapping(value={"instance/{instanceId}"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable("instanceId") String instanceId) {
        // getBody() is dereferenced directly, so this handler relies on the provider returning a
        // body for the requested id before anything is sent back.
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "from catalog Saphana application instance",
                                                    this.httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName()),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getApplicationInstances(instanceId);
    }

    /**
     * The instance is looked up only to put its name in the audit text; the VM list comes from a
     * separate provider call.
     */
    @RequestMapping(value={"instance/{instanceId}/appservervm"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable("instanceId") String instanceId, @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               "Retrieved from catalog App Server VMs for Saphana application instance "
                               + this.httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getAppServerVms(instanceId, filters, sorters, embed, requestParams);
    }

    /**
     * maskedonly is a primitive boolean, so when the parameter is absent Spring binds false. It is
     * forwarded unchanged together with the filter, sort and embed options.
     */
    @RequestMapping(value={"instance/{instanceId}/database"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable("instanceId") String instanceId, @RequestParam(required=false) boolean maskedonly,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               "Retrieved from catalog databases for Saphana application instance "
                               + this.httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabases(instanceId, maskedonly, filters, sorters, embed, requestParams);
    }
    
    /**
     * Building the audit text takes two lookups, the database by instance and database id and then
     * the instance, and a third call returns the database, so the database is fetched twice per
     * request.
     */
    @RequestMapping(value={"instance/{instanceId}/database/{databaseId}"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable("instanceId") String instanceId,
            @PathVariable("databaseId") String databaseId) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               "Retrieved from catalog database "
                               + this.httpResponseCatalogProvider.getDatabase(instanceId, databaseId).getBody().getName()
                               + " for Saphana instance "+this.httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabase(instanceId, databaseId);
    }
    
    /**
     * Overload reached by database id alone, with no instance in the path; it calls the provider's
     * one-argument getDatabase rather than the two-argument one above.
     */
    @RequestMapping(value={"database/{databaseId}"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable("databaseId") String databaseId) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "from catalog Saphana application database",
                                                    this.httpResponseCatalogProvider.getDatabase(databaseId)
                                                                                    .getBody()
                                                                                    .getName()),
                              securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabase(databaseId);
    }
    
    /**
     * Carries no time condition, so this path is served here whether or not time is sent;
     * ApplicationSaphanaController declares no version mapping for it.
     */
    @RequestMapping(value={"instance/{instanceId}/database/{databaseId}/version"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationVersionsResource> getDatabaseVersions(@PathVariable("instanceId") String instanceId, @PathVariable("databaseId") String databaseId, @RequestParam(required=false) boolean maskedonly,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        // Database and instance are fetched only to name them in the audit entry, before the
        // version list is requested.
        this.httpAuditLogger.logAuditMessage("GET", 
                               "Retrieved from catalog versions for database "
                               + this.httpResponseCatalogProvider.getDatabase(instanceId, databaseId).getBody().getName()
                               + " for Saphana instance "
                               + this.httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabaseVersions(instanceId, databaseId, maskedonly, filters, sorters, embed, requestParams);
    }
    
    /**
     * nothreat binds to noThreat and, like maskedonly, becomes false when absent; both are passed
     * with the filter, sort and embed options to the provider, which produces the latest version.
     */
    @RequestMapping(value={"instance/{instanceId}/database/{databaseId}/version/latest"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(@PathVariable("instanceId") String instanceId, @PathVariable("databaseId") String databaseId, @RequestParam(required=false) boolean maskedonly, @RequestParam(value="nothreat", required=false) boolean noThreat,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               "Retrieved from catalog latest version for database "
                               + this.httpResponseCatalogProvider.getDatabase(instanceId, databaseId).getBody().getName()
                               + " for Saphana instance "
                               + this.httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabaseLatestVersion(instanceId, databaseId, maskedonly, noThreat, filters, sorters, embed, requestParams);
    }

    /**
     * Lists database groups for the whole application, with no instance in the path.
     */
    @RequestMapping(value={"databasegroup"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(@RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_ALL,
                                                    "from catalog Saphana application database groups"),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabaseGroups(filters, sorters, embed, requestParams);
    }

    @RequestMapping(value={"databasegroup/{groupId}"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable("groupId") String groupId) {
        // The group's name sits one level down, in the DbGroup inside the returned resource,
        // whereas the instance and database resources expose getName directly.
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "from catalog Saphana application database group",
                                                    this.httpResponseCatalogProvider.getDatabaseGroup(groupId)
                                                                                    .getBody()
                                                                                    .getDbGroup()
                                                                                    .getName()),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabaseGroup(groupId);
    }

    /**
     * Lists the instances in a group; the group is fetched first only so that its name appears in
     * the audit text.
     */
    @RequestMapping(value={"databasegroup/{groupId}/instance"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(@PathVariable("groupId") String groupId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "from catalog Saphana application instances for database group ",
                                                    this.httpResponseCatalogProvider.getDatabaseGroup(groupId)
                                                                                    .getBody()
                                                                                    .getDbGroup()
                                                                                    .getName()),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabaseGroupInstance(groupId, filters, sorters, embed, requestParams);
    }

    /**
     * Lists the databases in a group, forwarding maskedonly (false when absent) with the filter,
     * sort and embed options.
     */
    @RequestMapping(value={"databasegroup/{groupId}/database"}, method={RequestMethod.GET},params={"time"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(@PathVariable("groupId") String groupId, @RequestParam(required=false) boolean maskedonly, @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams) {
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "from catalog Saphana application databases for database group ",
                                                    this.httpResponseCatalogProvider.getDatabaseGroup(groupId)
                                                                                    .getBody()
                                                                                    .getDbGroup()
                                                                                    .getName()),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getDatabasesByGroup(groupId, maskedonly, filters, sorters, embed, requestParams);
    }
    
    /**
     * Returns a version by id as a generic BaseResourceSupport; no time condition applies to this
     * mapping.
     */
    @RequestMapping(value={"version/{versionId}"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<BaseResourceSupport> getObjectVersion(@PathVariable("versionId") String versionId) {
        // Unlike the other single-resource audits, this one logs the raw versionId and makes no
        // extra provider call.
        this.httpAuditLogger.logAuditMessage("GET", 
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "Saphana version",
                                                    versionId),
                               securityHelper.getSessionId());
        return this.httpResponseCatalogProvider.getObjectVersion(versionId);
    }

	// Search & Query
    @RequestMapping(value={"query"}, method={RequestMethod.POST}, produces={"application/json;charset=UTF-8"})
	public HttpEntity<ApplicationQueryResource> query(@RequestParam(required = false) Map<String, Object> requestParams, @RequestBody ApplicationQueryParams queryBody) {
        // Only a fixed text is audited; neither the query body nor its parameters are recorded.
        this.httpAuditLogger.logAuditMessage("POST",
                               "Queried Saphana catalog",
                               securityHelper.getSessionId());
		// The application type from the controller info tells the provider which application the
		// query is for, while the JSON body, bound into ApplicationQueryParams, carries the
		// criteria.
		return this.httpResponseCatalogProvider.query(this.saphanaApplicationControllerInfo.getApplicationType(), requestParams, queryBody);
	}

    /**
     * resourceType is required, so Spring rejects a search without it with a 400 before this
     * method runs; maskedonly and caseSensitive become false when absent.
     */
    @RequestMapping(value={"search"}, method={RequestMethod.POST}, produces={"application/json;charset=UTF-8"})
	public HttpEntity<BaseResourcesSupport> search(@RequestParam String resourceType, @RequestParam(required = false) boolean maskedonly, @RequestParam(required = false) boolean caseSensitive, @RequestParam(required = false) Map<String, Object> requestParams, @RequestBody Map<String, Object> queryBody) {
        this.httpAuditLogger.logAuditMessage("POST",
                               "Searched Saphana catalog",
                               securityHelper.getSessionId());
		// The JSON body is passed on as a plain map, unlike query's typed ApplicationQueryParams,
		// together with the application type from the controller info.
		return this.httpResponseCatalogProvider.search(this.saphanaApplicationControllerInfo.getApplicationType(), resourceType, maskedonly, caseSensitive, requestParams, queryBody);
	}
}
