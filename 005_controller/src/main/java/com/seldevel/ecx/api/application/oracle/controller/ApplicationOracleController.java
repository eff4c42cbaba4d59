/*
 * Serves read-only REST endpoints under "oracle" that list and fetch Oracle homes, their databases
 * and App Server VMs, and answers OPTIONS for every path below it. Each "instance" and
 * "oraclehome" path pair reaches the same HttpResponseProvider, which initialize() builds once
 * from the factory and the Oracle controller info before any request is served. Each handler
 * writes at least one GET audit entry, keyed by the current session id, and then returns the
 * provider's entity unchanged. Most "oraclehome" handlers call their "instance" counterparts in
 * this class, so one request to them can write several audit entries and repeat provider lookups.
 */
package com.seldevel.ecx.api.application.oracle.controller;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.httpprovider.HttpResponseProvider;
import com.seldevel.ecx.api.application.httpprovider.ProviderFactory;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationResourceLinks;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseController;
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
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("oracle")
public class ApplicationOracleController extends BaseController {

    /**
     * Stays null until initialize() runs, and every handler dereferences it.
     */
    private HttpResponseProvider httpResponseProvider;

    @Autowired
    @Qualifier("httpResponseProviderFactory")
    private ProviderFactory httpResponseProviderFactory;

    @Autowired
    private ApplicationControllerInfo oracleApplicationControllerInfo;

    @Autowired
    private HttpAuditLogger httpAuditLogger;
    
    @Autowired
    private SecurityHelper securityHelper;
    
    private OperationMessages om = new OperationMessages();

    @PostConstruct
    public void initialize() {
        // The factory result is cast, so the factory must return an HttpResponseProvider for the
        // Oracle controller info or startup fails with ClassCastException.
        httpResponseProvider = (HttpResponseProvider) httpResponseProviderFactory.getInstance(oracleApplicationControllerInfo);
    }

    /**
     * parenturl is optional, so a request without it passes null to the provider.
     */
    @RequestMapping(method = RequestMethod.GET, value = "", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationResource> getOracleApplication(@RequestParam(value = "parenturl", required = false) String parentUrl) {
        // The links are cast to ApplicationResourceLinks, so the provider must return a non-null
        // body whose links are of that type.
        HttpEntity<ApplicationResource> retVal = httpResponseProvider.getApplication(parentUrl);
        // Remove the database group and database group view links.
        ((ApplicationResourceLinks) (retVal.getBody()).getLinks()).setDatabasegroups(null);
        ((ApplicationResourceLinks) (retVal.getBody()).getLinks()).setDatabasegroupview(null);
        // The entry is written only after the provider call and link edits succeed, so a failing
        // lookup leaves no audit record here.
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle applications from parent url"), securityHelper.getSessionId());

        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "instance", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationInstancesResource> getApplications(
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // Unlike the parent-url handler, the audit entry is written before the provider call, so
        // it is recorded even when the lookup throws.
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle instances"), securityHelper.getSessionId());
        return httpResponseProvider.getApplications(filters, sorters, embed, requestParams);
    }

    /**
     * Path to return Oracle home resources.
     */
    @RequestMapping(method = RequestMethod.GET, value = "oraclehome", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationInstancesResource> getOracleHomes(
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	 httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle homes"), securityHelper.getSessionId());
        // The provider is called directly, so one oraclehome request writes a single audit entry.
        return httpResponseProvider.getApplications(filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable String homeId) {
    	 // The provider's getApplicationInstances runs twice per request, once here to read the
    	 // name for the audit text and once more for the response.
    	 httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Oracle instance", httpResponseProvider.getApplicationInstances(homeId).getBody().getName()), securityHelper.getSessionId());
        return httpResponseProvider.getApplicationInstances(homeId);
    }

    @RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<InstanceResource> getOracleHome(@PathVariable String homeId) {
    	// One provider lookup supplies both the name for the audit text and the response, and one
    	// audit entry is written.
    	HttpEntity<InstanceResource> home = httpResponseProvider.getApplicationInstances(homeId);
    	httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Oracle home", home.getBody().getName()), securityHelper.getSessionId());
        return home;
    }

    /**
     * The unscoped database listing passes null as the home id to the same provider method that
     * the home-scoped overload uses.
     */
    @RequestMapping(method = RequestMethod.GET, value = "instance/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getDatabases(
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle instance databases"), securityHelper.getSessionId());
        return httpResponseProvider.getDatabases(null, filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "oraclehome/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getOracleDatabases(
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	// Delegating to getDatabases writes a second entry, so one request logs "Oracle home
    	// databases" and then "Oracle instance databases".
    	httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle home databases"), securityHelper.getSessionId());
        return this.getDatabases(filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String homeId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The instance is looked up before the databases are fetched, so an unknown homeId throws
        // from this lookup and no audit entry or database listing is produced.
        httpAuditLogger.logAuditMessage("GET", "Retrieved all databases for Oracle instance " + httpResponseProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		return httpResponseProvider.getDatabases(homeId, filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getOracleDatabases(@PathVariable String homeId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // Calling this class's getApplicationInstances logs an "Oracle instance" entry before this
        // one, and getDatabases then logs a third, so one request writes three entries and looks
        // up the instance four times.
        httpAuditLogger.logAuditMessage("GET", "Retrieved all database for Oracle home " + getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
        return this.getDatabases(homeId, filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/database/{databaseId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String homeId, @PathVariable String databaseId) {
        // Both operands are evaluated before logging, so the database is fetched twice per request
        // (here and on return) and the instance once.
        httpAuditLogger.logAuditMessage("GET", "Retrieved  database " + httpResponseProvider.getDatabase(homeId, databaseId).getBody().getName() + " for Oracle instance " + httpResponseProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
        return httpResponseProvider.getDatabase(homeId, databaseId);
    }

    @RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/database/{databaseId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabaseResource> getOracleDatabase(@PathVariable String homeId, @PathVariable String databaseId) {
        // The database is fetched once for both the audit text and the response, and the instance
        // once for its name, so only the home audit entry is written.
        HttpEntity<ApplicationDatabaseResource> database = httpResponseProvider.getDatabase(homeId, databaseId);
        // Like getDatabase, this needs non-null bodies from both lookups to build the text; a
        // lookup that throws leaves no audit entry.
        httpAuditLogger.logAuditMessage("GET", "Retrieved database " + database.getBody().getName() + " for Oracle home " + httpResponseProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
        return database;
    }

    @RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/appservervm", produces = "application/json;charset=UTF-8")
    public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String homeId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // As with the database listing, the instance lookup runs first, so a bad homeId fails
        // before the VMs are requested.
        httpAuditLogger.logAuditMessage("GET", "Retrieved all App Server VMs for Oracle instance " + httpResponseProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
        return httpResponseProvider.getAppServerVms(homeId, filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/appservervm", produces = "application/json;charset=UTF-8")
    public HttpEntity<AppServerVmsResource> getOracleAppServerVms(@PathVariable String homeId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // this.getApplicationInstances logs an "Oracle instance" entry first, this line logs the
        // home entry, and getAppServerVms logs an instance entry again, giving three entries per
        // request.
        httpAuditLogger.logAuditMessage("GET", "Retrieved all App Server VMs for Oracle home " + this.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
        return this.getAppServerVms(homeId, filters, sorters, embed, requestParams);
    }

    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        // Only GET and OPTIONS are advertised because every other handler here maps GET.
        headers.add("Allow", "GET, OPTIONS");
        // The wildcard origin lets any browser origin call these endpoints, and exposing Location
        // lets scripts read that header.
        headers.add("Access-Control-Allow-Origin", "*");
        headers.add("Access-Control-Expose-Headers", "Location");

        // The response has headers only and no body, despite the JSON produces value.
        return new ResponseEntity(headers, HttpStatus.OK);
    }
}
