package com.seldevel.ecx.api.application.sql.controller;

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
 * SQL catalog rest controller with methods to query resources from
 * catalog.
 */
@Controller
@RequestMapping("sql")
public class ApplicationSqlCatalogController extends BaseController {

	/**
	 * This is null until init runs after injection. Every handler depends on it, so it must not be
	 * read from the constructor.
	 */
	private HttpResponseCatalogProvider httpResponseCatalogProvider;

	@Autowired
	@Qualifier("httpResponseCatalogProviderFactory")
	private ProviderFactory httpResponseCatalogProviderFactory;

	@Autowired
	private ApplicationControllerInfo sqlApplicationControllerInfo;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;

	private OperationMessages om;

	public ApplicationSqlCatalogController() {
		// The messages object is created per controller instance and holds the RETRIEVED_ALL and
		// RETRIEVED_RESOURCE patterns used by the MessageFormat calls.
		om = new OperationMessages();
	}

	@PostConstruct
	public void init() {
		// This runs only after Spring has injected the factory and the controller info, which is
		// why the constructor cannot do it. The cast ties this controller to whatever concrete
		// provider the factory returns for the SQL controller info; any other type fails here at
		// startup.
		httpResponseCatalogProvider = (HttpResponseCatalogProvider) httpResponseCatalogProviderFactory
				.getInstance(sqlApplicationControllerInfo);
	}

	/**
	 * Returns list of catalogued SQL application instances.
	 * 
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with all catalogued SQL application
	 *         instances
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationInstancesResource> getApplications(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {
		// This mapping matches only requests that carry a time parameter. A request without it
		// does not reach this handler. The audit entry is written before the provider is called,
		// so it is recorded even if the listing then fails.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_ALL, "SQL application instances from catalog"),
				securityHelper.getSessionId());
		// The typed filter, sort and embed values are passed next to the raw map holding the same
		// parameters. The provider can read either form.
		return httpResponseCatalogProvider.getApplications(filters, sorters, embed, requestParams);
	}

	/**
	 * Returns catalogued application instance for the ID provided.
	 * 
	 * @param instanceId  The instance ID
	 * @return HttpEntity of application instance resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<InstanceResource> getApplicationInstances(@PathVariable String instanceId) {
		// The instance is fetched once to get its name for the audit entry and again for the
		// response, so the provider sees two calls. If the first lookup throws, nothing is logged
		// and nothing is returned.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog SQL application instance",
				                     httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName()),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getApplicationInstances(instanceId);
	}

	/**
	 * Returns list of catalogued SQL application servers for the given instance ID.
	 * 
	 * @param instanceId        The instance ID
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with list of SQL application servers
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/appservervm", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String instanceId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Only the instance name is resolved for the message. The VM list itself comes from
		// getAppServerVms, so a missing instance fails here before the VM query runs.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved from catalog App Server VMs for SQL application instance "
						+ httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getAppServerVms(instanceId, filters, sorters, embed, requestParams);
	}

	/**
	 * Returns list of catalogued databases for the given instance ID.
	 * 
	 * @param instanceId        The instance ID
	 * @param maskedonly        Masked-only flag
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with list of databases
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String instanceId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The same instance lookup runs before the database listing. maskedonly is a primitive
		// boolean with required set to false, so an absent parameter binds as false, not null.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved from catalog databases for SQL application instance "
						+ httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
				securityHelper.getSessionId());
		// requestParams is an unnamed map, so Spring fills it with every query parameter. That
		// includes filter, sort, embed, maskedonly and time, which the provider receives alongside
		// the typed arguments.
		return httpResponseCatalogProvider.getDatabases(instanceId, maskedonly, filters, sorters, embed, requestParams);
	}
	
	/**
	 * Returns catalogued database for the given database ID and instance ID
	 * 
	 * @param instanceId  The instance ID
	 * @param databaseId  The database ID
	 * @return HttpEntity of SQL database resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String instanceId, @PathVariable String databaseId) {
		// The database lookup and the instance lookup here only build the audit text. The return
		// line calls getDatabase again, so one request reaches the provider three times. Because
		// the arguments are evaluated before logAuditMessage runs, a failed lookup ends the
		// request with no audit entry.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved from catalog database " + httpResponseCatalogProvider.getDatabase(instanceId, databaseId).getBody().getName()
				                                    + " for SQL application instance "
				                                    + httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabase(instanceId, databaseId);
	}

	/**
	 * Returns catalogued SQL database having the database ID as indicated.
	 * 
	 * @param databaseId The database ID
	 * @return HttpEntity of SQL database resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "database/{databaseId}", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String databaseId) {
		// This single-ID lookup runs twice, once for the audit name and once for the response.
		// Unlike the instance-scoped getDatabase, it resolves no instance name.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog SQL application database",
						httpResponseCatalogProvider.getDatabase(databaseId).getBody().getName()),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabase(databaseId);
	}

	/**
	 * Returns list of catalogued SQL database versions having the instance ID and
	 * database ID as indicated.
	 * 
	 * @param instanceId        The application instance ID
	 * @param databaseId        The database ID
	 * @param maskedonly        Masked-only flag
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with list of catalogued SQL database versions
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}/version", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationVersionsResource> getDatabaseVersions(@PathVariable String instanceId, @PathVariable String databaseId,
			@RequestParam(required = false) boolean maskedonly, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Both names are resolved before the version list is read. A database or instance the
		// provider cannot find stops the request here, before getDatabaseVersions runs.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved from catalog versions for database "
						+ httpResponseCatalogProvider.getDatabase(instanceId, databaseId).getBody().getName()
						+ " for SQL application instance "
						+ httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabaseVersions(instanceId, databaseId, maskedonly, filters, sorters, embed, requestParams);
	}

	/**
	 * Returns the latest catalogued SQL database version having the application instance ID and
	 * database ID as indicated.
	 * 
	 * @param instanceId        The application instance ID
	 * @param databaseId        The database ID
	 * @param maskedonly        Masked-only flag
	 * @param noThreat          No-threat flag
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of the latest catalogued SQL application database version
	 */
	@RequestMapping(method = RequestMethod.GET, value = "instance/{instanceId}/database/{databaseId}/version/latest", produces = {"application/json;charset=UTF-8" })
	public HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(
			@PathVariable String instanceId,
			@PathVariable String databaseId,
			@RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "nothreat", required = false) boolean noThreat,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// This makes the same two name lookups as the versions listing, and both finish before the
		// latest version is fetched. The nothreat flag only reaches the provider call below; it
		// plays no part in the audit text.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved from catalog latest version for database " + httpResponseCatalogProvider.getDatabase(instanceId, databaseId).getBody().getName()
				                        + " for SQL application instance " + httpResponseCatalogProvider.getApplicationInstances(instanceId).getBody().getName(),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabaseLatestVersion(instanceId, databaseId, maskedonly, noThreat, filters, sorters, embed, requestParams);
	}

	/**
	 * Returns list of catalogued SQL database groups.
	 * 
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with list of catalogued SQL database groups
	 */
	@RequestMapping(method = RequestMethod.GET, value = "databasegroup", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {
		// Only the fixed phrase fills the RETRIEVED_ALL pattern here. No group is looked up, so
		// this handler calls the provider once.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_ALL, "from catalog SQL application database groups"),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabaseGroups(filters, sorters, embed, requestParams);
	}
	
	/**
	 * Returns catalogued SQL database group having the group ID as indicated.
	 * 
	 * @param groupId Database group ID
	 * @return HttpEntity of SQL database group resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable String groupId) {
		// A group response wraps the group itself, so the name is read through getDbGroup. The
		// return line fetches the group a second time.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog SQL application database group",
						httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabaseGroup(groupId);
	}

	/**
	 * Returns list of catalogued SQL application instances for the given database group ID and
	 * other request parameters.
	 * 
	 * @param groupId Database group ID
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with list of SQL application instances
	 */
	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}/instance", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(@PathVariable String groupId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The group name is looked up only to label the audit entry. The instance list itself
		// comes from getDatabaseGroupInstance.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog SQL application instances for database group ",
						httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabaseGroupInstance(groupId, filters, sorters, embed, requestParams);
	}

	/**
	 * Returns list of catalogued SQL databases for the given group ID and other
	 * request parameters.
	 * 
	 * @param groupId        The database group ID
	 * @param maskedonly        Masked-only flag
	 * @param filters           Filter parameters
	 * @param sorters           Sorter parameters
	 * @param embed             Embed parameter
	 * @param requestParams     All standard request parameters
	 * @return HttpEntity of resources with list of SQL databases
	 */
	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}/database", params = "time", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(@PathVariable String groupId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// As with the group's instances, the group is fetched for its name first. maskedonly
		// defaults to false when absent and is passed through unchanged.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog SQL application databases for database group ",
						httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName()),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabasesByGroup(groupId, maskedonly, filters, sorters, embed, requestParams);
	}

	/**
	 * Returns catalogued database for the given database group ID and
	 * database ID.
	 * 
	 * @param groupId        The database group ID
	 * @param databaseId        The database ID
	 * @return HttpEntity of SQL database resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "databasegroup/{groupId}/database/{databaseId}", params = "time", produces = {"application/json;charset=UTF-8" })
	public HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(@PathVariable String groupId, @PathVariable String databaseId) {
		// The database name comes from the by-group lookup, not from getDatabase. The message
		// therefore names the database as seen through the group, and the return line repeats that
		// same lookup.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved from catalog database " + httpResponseCatalogProvider.getDatabaseByGroup(groupId, databaseId).getBody().getName()
				                                   + " for SQL database group "
				                                   + httpResponseCatalogProvider.getDatabaseGroup(groupId).getBody().getDbGroup().getName(),
				securityHelper.getSessionId());
		return httpResponseCatalogProvider.getDatabaseByGroup(groupId, databaseId);
	}

	/**
	 * Returns catalogued SQL object version for the given version ID.
	 * 
	 * @param versionId The version ID
	 * @return HttpEntity of the SQL version resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "version/{versionId}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<BaseResourceSupport> getObjectVersion(@PathVariable String versionId) {
		// The raw versionId goes into the message and no name lookup is made, so this handler
		// calls the provider once. Neither this mapping nor the version listings require the time
		// parameter.
		httpAuditLogger.logAuditMessage("GET",
				MessageFormat.format(om.RETRIEVED_RESOURCE, "SQL version", versionId), securityHelper.getSessionId());
		return httpResponseCatalogProvider.getObjectVersion(versionId);
	}

	/**
	 * Queries catalogued SQL applications based on various query parameters.
	 * 
	 * @param requestParams     All standard request parameters
	 * @param queryBody         Query body with required query parameters
	 * @return HttpEntity with list of catalogued SQL applications
	 */
	@RequestMapping(method = RequestMethod.POST, value = "query", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationQueryResource> query(@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody ApplicationQueryParams queryBody) {
		// The audit text names no query details, so the entry is the same for every query body.
		httpAuditLogger.logAuditMessage("POST", "Queried SQL catalog", securityHelper.getSessionId());
		// The application type comes from the SQL controller info, so the provider scopes the
		// query to SQL even though the body carries the other criteria.
		return httpResponseCatalogProvider.query(sqlApplicationControllerInfo.getApplicationType(), requestParams, queryBody);
	}

	/**
	 * Searches catalogued SQL resources of the given resource type.
	 * 
	 * @param resourceType     Resource type
	 * @param maskedonly       Masked-only flag
	 * @param caseSensitive    Case-sensitivity flag
	 * @param requestParams    All standard request parameters
	 * @param queryBody        Query body with required query parameters
	 * @return HttpEntity of resources matching the search
	 */
	@RequestMapping(method = RequestMethod.POST, value = "search", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<BaseResourcesSupport> search(@RequestParam String resourceType, @RequestParam(required = false) boolean maskedonly, @RequestParam(required = false) boolean caseSensitive,
			@RequestParam(required = false) Map<String, Object> requestParams, @RequestBody Map<String, Object> queryBody) {
		// resourceType is required, and a request without it is rejected before this point.
		// maskedonly and caseSensitive default to false when absent.
		httpAuditLogger.logAuditMessage("POST", "Searched SQL catalog", securityHelper.getSessionId());
		// The search body is a flat map of strings, passed to the provider as is together with the
		// SQL application type.
		return httpResponseCatalogProvider.search(sqlApplicationControllerInfo.getApplicationType(), resourceType, maskedonly, caseSensitive, requestParams,
				queryBody);
	}
}
