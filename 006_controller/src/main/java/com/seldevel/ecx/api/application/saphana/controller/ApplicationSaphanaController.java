/*
 * Serves live Saphana application data over HTTP under the saphana path: the application root,
 * instance listing and lookup, app server VMs, databases, and an OPTIONS reply for any path. Its
 * GET mappings carry no time condition, so on paths shared with
 * ApplicationSaphanaCatalogController they handle only requests sent without a time parameter.
 * Once initialize has fetched the provider from the factory, each GET handler delegates to it and
 * writes an audit entry with the session id. Of these, getApplication alone changes the provider's
 * result, removing the database group links.
 */
package com.seldevel.ecx.api.application.saphana.controller;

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
@RequestMapping("saphana")
public class ApplicationSaphanaController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationSaphanaController.class);
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    /**
     * Live-data provider used by every GET handler; it is assigned in initialize and is null
     * before that.
     */
    private HttpResponseProvider httpResponseProvider;

    /**
     * Selects the live-data factory bean by name, a different qualifier from the one the catalog
     * controller uses.
     */
    @Autowired
    @Qualifier("httpResponseProviderFactory")
    private ProviderFactory httpResponseProviderFactory;

    /**
     * The same Saphana controller info the catalog controller receives; here its only use is to
     * choose the provider.
     */
    @Autowired
    private ApplicationControllerInfo saphanaApplicationControllerInfo;
    
    @Autowired
    private HttpAuditLogger httpAuditLogger;
    
    @Autowired
    private SecurityHelper securityHelper;

    private OperationMessages om = new OperationMessages();

    @PostConstruct
    public void initialize() {
        // Runs after injection; if the factory returns anything other than an
        // HttpResponseProvider, bean startup fails with ClassCastException.
        this.httpResponseProvider = (HttpResponseProvider)this.httpResponseProviderFactory.getInstance(this.saphanaApplicationControllerInfo);
    }

    /**
     * The empty path maps to the saphana root itself; parenturl is optional and goes to the
     * provider as received, null when absent.
     */
    @RequestMapping(value={""}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationResource> getApplication(@RequestParam(value="parenturl", required=false) String parentUrl) {
        // The links object is cast to ApplicationResourceLinks and its two database group links
        // are nulled, so Saphana responses leave them out whatever the provider filled in. This
        // changes the provider's body in place before it is sent.
        HttpEntity<ApplicationResource> retVal = this.httpResponseProvider.getApplication(parentUrl);
        ((ApplicationResourceLinks) retVal.getBody().getLinks()).setDatabasegroups(null);
        ((ApplicationResourceLinks) retVal.getBody().getLinks()).setDatabasegroupview(null);
        
        // Here the audit entry follows the fetch, so a failing provider call leaves no audit
        // entry.
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               MessageFormat.format(om.RETRIEVED_ALL,
                                                    "Saphana application from parent url"),
                               securityHelper.getSessionId());
        return retVal;
    }

    /**
     * requestParams receives every query parameter, including filter, sort and embed, which are
     * also parsed into their own arguments.
     */
    @RequestMapping(value={"instance"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationInstancesResource> getApplications(@RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams)
    {
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               MessageFormat.format(om.RETRIEVED_ALL,
                                                    "Saphana application instances"),
                               securityHelper.getSessionId());
        return this.httpResponseProvider.getApplications(filters, sorters, embed, requestParams);
    }

    @RequestMapping(value={"instance/{instanceId}"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable("instanceId") String instanceId) {
        // The instance is fetched once and reused for both the audit name and the response, so the
        // logged name always matches the returned body.
        HttpEntity<InstanceResource> retVal = this.httpResponseProvider.getApplicationInstances(instanceId);
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "Saphana instance",
                                                    (retVal.getBody()).getName()),
                               securityHelper.getSessionId());
        return retVal;
    }

    /**
     * The instance is fetched only for its name in the audit text; the VMs come from a separate
     * call.
     */
    @RequestMapping(value={"instance/{instanceId}/appservervm"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable("instanceId") String instanceId, @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams)
    {
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               "Retrieved App Server VMs for Saphana application instance "
                               + this.httpResponseProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseProvider.getAppServerVms(instanceId, filters, sorters, embed, requestParams);
    }

    /**
     * Unlike the catalog variant, this has no maskedonly parameter and calls the provider's
     * five-argument getDatabases.
     */
    @RequestMapping(value={"instance/{instanceId}/database"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable("instanceId") String instanceId, @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String, Object> requestParams)
    {
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               "Retrieved databases for Saphana application instance "
                               + this.httpResponseProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseProvider.getDatabases(instanceId, filters, sorters, embed, requestParams);
    }
    
    /**
     * The database is fetched twice, once for the audit text and once for the response, with the
     * instance fetched in between for its name.
     */
    @RequestMapping(value={"instance/{instanceId}/database/{databaseId}"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable("instanceId") String instanceId,
            @PathVariable("databaseId") String databaseId)
    {
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               "Retrieved database "+this.httpResponseProvider.getDatabase(instanceId, databaseId).getBody().getName()
                               + " for Saphana instance "+this.httpResponseProvider.getApplicationInstances(instanceId).getBody().getName(),
                               securityHelper.getSessionId());
        return this.httpResponseProvider.getDatabase(instanceId, databaseId);
    }
    
    /**
     * Looks up a database by its id alone, with no instance in the path.
     */
    @RequestMapping(value={"database/{databaseId}"}, method={RequestMethod.GET}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable("databaseId") String databaseId) {
        this.httpAuditLogger.logAuditMessage(
                               "GET",
                               MessageFormat.format(om.RETRIEVED_RESOURCE,
                                                    "Saphana application database",
                                                    this.httpResponseProvider.getDatabase(databaseId)
                                                                             .getBody()
                                                                             .getName()),
                               securityHelper.getSessionId());
        return this.httpResponseProvider.getDatabase(databaseId);
    }

	/**
	 * Answers OPTIONS for every path under saphana with status 200 and no body, without calling
	 * the provider or the audit logger.
	 */
	@RequestMapping(value = { "/**" }, method = { RequestMethod.OPTIONS }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		// Advertises GET and OPTIONS as a fixed list.
		headers.add("Allow", "GET, OPTIONS");
		// Allows cross-origin requests from any origin.
		headers.add("Access-Control-Allow-Origin", "*");
		// Lets browser scripts read the Location header on cross-origin responses.
		headers.add("Access-Control-Expose-Headers", "Location");

		// Built from headers and status only, so the reply carries no body.
		HttpEntity retVal = new ResponseEntity(headers, HttpStatus.OK);
		return retVal;
	}
}
