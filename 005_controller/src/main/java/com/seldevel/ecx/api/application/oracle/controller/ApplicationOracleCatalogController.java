/*
 * Serves Oracle catalog data over HTTP: each handler writes an audit entry tagged with the
 * caller's session id, then hands the request to a catalog provider and returns its response
 * unchanged. The provider is built once after injection from a factory and the Oracle controller
 * info, and every handler shares that one instance. Endpoints come in pairs. Paths under
 * "instance" call the provider directly. Most paths under "oraclehome" call the matching handler
 * of this class, so that handler's audit entries are written too. Audit text names resources by
 * fetching them through the provider before the call whose result is returned.
 */
package com.seldevel.ecx.api.application.oracle.controller;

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
import com.seldevel.ecx.api.application.resource.InstanceCatalogResource;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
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
 * All routes sit under the "oracle" prefix. Most GET routes declare params = "time", so Spring
 * only matches them when a "time" query parameter is present. The version routes, query and search
 * carry no such condition.
 */
@Controller
@RequestMapping("oracle")
public class ApplicationOracleCatalogController extends BaseController {

	/**
	 * Not injected. It stays null until init runs, and every handler dereferences it.
	 */
	private HttpResponseCatalogProvider httpResponseCatalogProvider;

	/**
	 * The qualifier picks the factory bean by name, so injection does not fail when several
	 * ProviderFactory beans exist.
	 */
	@Autowired
	@Qualifier(value = "httpResponseCatalogProviderFactory")
	private ProviderFactory httpResponseCatalogProviderFactory;

	/**
	 * Passed to the factory to build the provider. Its application type is also the first argument
	 * of the query and search calls.
	 */
	@Autowired
	private ApplicationControllerInfo oracleApplicationControllerInfo;

	/**
	 * Receives the audit entries. Each handler writes at least one before it delegates.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;

	/**
	 * Supplies the session id recorded with every audit entry.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/* Audit messages */
	private OperationMessages om = new OperationMessages();


	/**
	 * Spring calls this after all autowired fields are set, so the factory and controller info are
	 * available here and the provider exists before any request arrives.
	 */
	@PostConstruct
	private void init() {
		// The factory result is cast. If the factory returns another type, a ClassCastException is
		// thrown during bean creation and the controller never starts.
		this.httpResponseCatalogProvider = (HttpResponseCatalogProvider) httpResponseCatalogProviderFactory
				.getInstance(oracleApplicationControllerInfo);
	}

	/*
	 * ORACLE HOMES
	 */

	@RequestMapping(method = RequestMethod.GET, value = "instance", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getApplications(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// om.RETRIEVED_ALL is a MessageFormat pattern. Here, and in the other RETRIEVED_ALL calls,
		// it gets one argument, while the RETRIEVED_RESOURCE calls supply two.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle instances from catalog"), securityHelper.getSessionId());
		// Filters, sorters and embed may each be null when absent. The untyped map still holds
		// every query parameter, including filter, sort, embed and time.
		return httpResponseCatalogProvider.getApplications(filters, sorters, embed, requestParams);

	}

	/**
	 * Returns the same provider result as the instance listing. Only the audit text differs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "oraclehome", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getOracleHomes(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle home from catalog"), securityHelper.getSessionId());
		// The provider is called directly, so one oraclehome request writes a single audit entry.
		return httpResponseCatalogProvider.getApplications(filters, sorters, embed, requestParams);
	}

	/**
	 * A literal segment outranks a path variable in Spring matching, so GET instance/database goes
	 * to getDatabases and not here with homeId "database".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable String homeId) {

		// The provider is asked for the instance once to get its name for the audit text, and
		// again for the response. If the first lookup throws or has no body, nothing is audited or
		// returned.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog Oracle instances", this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName()), securityHelper.getSessionId());
		// This second provider call produces the response. It is a separate call from the one used
		// for the audit name.
		return this.httpResponseCatalogProvider.getApplicationInstances(homeId);

	}

	/**
	 * The provider call is the same as for instance/{homeId}; only the audit wording differs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<InstanceResource> getOracleHome(@PathVariable String homeId) {

		// One provider lookup supplies both the name for the audit text and the response, and
		// one audit entry is written.
		HttpEntity<InstanceResource> home = this.httpResponseCatalogProvider.getApplicationInstances(homeId);
		// getBody() is dereferenced for the name, so a result without a body throws here before
		// the response is returned.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog Oracle home", home.getBody().getName()), securityHelper.getSessionId());
		return home;

	}

	/**
	 * Besides homeId, the same filter, sort and embed options and the full parameter map are
	 * passed through to the provider.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/appservervm", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String homeId, @RequestParam(value = "filter", required = false) Filters filters,
															@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
															@RequestParam(required = false) Map<String, Object> requestParams) {

		// The audit text is built by string concatenation rather than an OperationMessages
		// pattern. The instance name still costs a provider lookup.
		httpAuditLogger.logAuditMessage("GET", "Retrieved all App Server VMs from catalog for Oracle instance " + this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		return this.httpResponseCatalogProvider.getAppServerVms(homeId, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/appservervm", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<AppServerVmsResource> getOracleAppServerVms(@PathVariable String homeId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// this.getApplicationInstances is the handler above, not the provider, so it writes its
		// own audit entry. With the entry here and the one from getAppServerVms, one request logs
		// three entries in that order.
		httpAuditLogger.logAuditMessage("GET", "Retrieved all App Server VMs from catalog for Oracle home " + this.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		// Delegating to the instance handler means the provider lookup for the name happens again
		// inside it.
		return this.getAppServerVms(homeId, filters, sorters, embed, requestParams);
	}

	/**
	 * No "time" condition here, so this route matches with or without that parameter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/version", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVersionsResource> getInstanceVersions(@PathVariable String homeId, @RequestParam(required = false) Map<String, Object> requestParams) {

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Oracle instance version from catalog for", this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName()), securityHelper.getSessionId());
		// Only homeId and the parameter map reach the provider. The route takes no filter, sort or
		// embed arguments.
		return this.httpResponseCatalogProvider.getInstanceVersions(homeId, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/version", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVersionsResource> getOracleHomeVersions(@PathVariable String homeId, @RequestParam(required = false) Map<String, Object> requestParams) {

		// Three audit entries result: one from the getApplicationInstances handler, this one, and
		// one from getInstanceVersions.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Oracle instance version from catalog for", this.getApplicationInstances(homeId).getBody().getName()), securityHelper.getSessionId());
		return this.getInstanceVersions(homeId, requestParams);

	}

	/**
	 * Only the homeId path variable is read. Query parameters are not bound or forwarded.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/version/latest", produces = "application/json;charset=UTF-8")
	public HttpEntity<InstanceCatalogResource> getLastestVersion(@PathVariable String homeId) {

		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "latest instance version from catalog for", this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName()), securityHelper.getSessionId());
		// The provider receives only homeId and returns the latest version entry as an
		// InstanceCatalogResource.
		return this.httpResponseCatalogProvider.getLastestVersion(homeId);
	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/version/latest", produces = "application/json;charset=UTF-8")
	public HttpEntity<InstanceCatalogResource> getOracleHomeLastestVersion(@PathVariable String homeId) {

		// As with the other home variants, calling this class's handlers writes three entries:
		// instance lookup, this one, and the one from getLastestVersion.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "latest Oracle instance version from catalog for", this.getApplicationInstances(homeId).getBody().getName()), securityHelper.getSessionId());
		return this.getLastestVersion(homeId);

	}

	/**
	 * Overloaded with the homeId variant below. Java picks this four-argument form wherever it is
	 * called with filters, sorters, embed and params only.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/database", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabases(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		/* Create any Base query option objects necessary */
		BaseQueryOptions bqo = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// No lookup precedes this entry, since there is no single resource to name.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle instance databases from catalog"), securityHelper.getSessionId());
		return this.httpResponseCatalogProvider.getDatabases(filters, sorters, embed, requestParams);
	}

	/**
	 * The literal "database" segment wins over oraclehome/{homeId}, as with the instance route.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/database", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getOracleDatabases(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		/* Create any Base query option objects necessary */
		BaseQueryOptions bqo = new BaseQueryOptions(requestParams, filters, sorters, embed);
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Oracle home databases from catalog"), securityHelper.getSessionId());
		// Resolves to the four-argument getDatabases, which adds its own audit entry, so this
		// route logs two entries.
		return this.getDatabases(filters, sorters, embed, requestParams);
	}

	/**
	 * maskedonly is a primitive boolean. When absent, Spring binds it as false rather than failing
	 * on a missing value.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/database", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String homeId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {

		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog all databases for Oracle instance " + this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		// maskedonly and homeId are forwarded together with the query options, and the provider
		// applies them.
		return this.httpResponseCatalogProvider.getDatabases(homeId, maskedonly, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/database", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getOracleDatabases(@PathVariable String homeId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Resolves to the handler at instance/{homeId}, which writes an entry. Then this entry is
		// written, then getDatabases with homeId writes a third.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog all database for Oracle home " + this.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		return this.getDatabases(homeId, maskedonly, filters, sorters, embed, requestParams);

	}

	/**
	 * Both path variables are passed as strings unchanged. No check here ties databaseId to homeId
	 * beyond what the provider does.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/database/{databaseId}", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String homeId, @PathVariable String databaseId) {

		// Concatenation runs left to right, so the database lookup happens before the instance
		// lookup, and either failing aborts the request before any audit entry.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog database " + this.httpResponseCatalogProvider.getDatabase(homeId, databaseId).getBody().getName() + " for Oracle instance " + this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		// A third provider call fetches the database again for the response, after the two lookups
		// used for the audit text.
		return this.httpResponseCatalogProvider.getDatabase(homeId, databaseId);

	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/database/{databaseId}", params = "time", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getOracleDatabase(@PathVariable String homeId,
			@PathVariable String databaseId) {

		// The database is fetched once for both the audit text and the response, and the
		// instance once for its name, so only the home audit entry is written.
		HttpEntity<ApplicationDatabaseResource> database = this.httpResponseCatalogProvider.getDatabase(homeId, databaseId);
		// Written after the database was fetched into the local variable, so a failing instance
		// lookup here still discards that result.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog database " + database.getBody().getName() + " for Oracle home " + this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		return database;
	}

	/**
	 * Besides the ids, maskedonly (false when absent) and the query options are forwarded.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/database/{databaseId}/version", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVersionsResource> getDatabaseVersions(@PathVariable String homeId, @PathVariable String databaseId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The database name is fetched before the instance name, and each is a separate provider
		// call from the one returned below.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog versions for database " + this.httpResponseCatalogProvider.getDatabase(homeId, databaseId).getBody().getName() + " for Oracle home " + this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		// The provider receives the ids, the mask flag and all query options in this order.
		return this.httpResponseCatalogProvider.getDatabaseVersions(homeId, databaseId, maskedonly, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/database/{databaseId}/version", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVersionsResource> getOracleDatabaseVersions(@PathVariable String homeId,
			@PathVariable String databaseId, @RequestParam(required = false) boolean maskedonly, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {

		// Calls this class's getDatabase and getApplicationInstances handlers, each writing an
		// entry. With this entry and the one from getDatabaseVersions, a request logs four entries
		// in that order.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog database versions for " + this.getDatabase(homeId, databaseId).getBody().getName() + " for Oracle home " + this.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		return this.getDatabaseVersions(homeId, databaseId, maskedonly, filters, sorters, embed, requestParams);
	}

	/**
	 * noThreat binds from the lowercase "nothreat" parameter and, like maskedonly, defaults to
	 * false when absent.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{homeId}/database/{databaseId}/version/latest", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(@PathVariable String homeId, @PathVariable String databaseId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "nothreat", required = false) boolean noThreat, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog latest version for database " + this.httpResponseCatalogProvider.getDatabase(homeId, databaseId).getBody().getName() + " for Oracle home " + this.httpResponseCatalogProvider.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		// Both boolean flags are forwarded in the order maskedonly, then noThreat.
		return this.httpResponseCatalogProvider.getDatabaseLatestVersion(homeId, databaseId, maskedonly, noThreat, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "oraclehome/{homeId}/database/{databaseId}/version/latest", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getOracleDatabaseLatestVersion(@PathVariable String homeId, @PathVariable String databaseId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "nothreat", required = false) boolean noThreat, @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {

		// Four audit entries result here too: database lookup, instance lookup, this entry, then
		// the one from getDatabaseLatestVersion.
		httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog latest version for database " + this.getDatabase(homeId, databaseId).getBody().getName() + " for Oracle home " + this.getApplicationInstances(homeId).getBody().getName(), securityHelper.getSessionId());
		return this.getDatabaseLatestVersion(homeId, databaseId, maskedonly, noThreat, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "version/{versionId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getObjectVersion(@PathVariable String versionId) {

		// The raw versionId goes into the audit text with no provider lookup, so the entry is
		// written even if the version does not exist.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Oracle version", versionId), securityHelper.getSessionId());
		return this.httpResponseCatalogProvider.getObjectVersion(versionId);
	}

	/**
	 * Needs a request body. Spring converts it to ApplicationQueryParams before the handler runs.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "query", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationQueryResource> query(@RequestParam(required = false) Map<String, Object> requestParams, @RequestBody ApplicationQueryParams queryBody) {

		httpAuditLogger.logAuditMessage("POST", "Queried Oracle catalog", securityHelper.getSessionId());
		// The application type comes from the injected controller info, not from the request.
		return this.httpResponseCatalogProvider.query(oracleApplicationControllerInfo.getApplicationType(), requestParams, queryBody);
	}

	/**
	 * resourceType has no required=false, so Spring rejects a request without it before the
	 * handler runs. maskedonly and caseSensitive default to false.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "search", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourcesSupport> search(@RequestParam String resourceType, @RequestParam(required = false) boolean maskedonly, @RequestParam(required = false) boolean caseSensitive,
			@RequestParam(required = false) Map<String, Object> requestParams, @RequestBody Map<String, Object> queryBody) {

		// Only a fixed message is logged. The search body and resourceType do not appear in the
		// audit text.
		httpAuditLogger.logAuditMessage("POST", "Searched oracle catalog", securityHelper.getSessionId());
		// The raw JSON body map is passed through as received, along with the application type
		// taken from the controller info.
		return this.httpResponseCatalogProvider.search(oracleApplicationControllerInfo.getApplicationType(), resourceType, maskedonly, caseSensitive, requestParams, queryBody);
	}
}
