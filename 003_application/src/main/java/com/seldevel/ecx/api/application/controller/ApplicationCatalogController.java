/*
 * Serves REST endpoints for application catalog data per application type: instances, databases,
 * groups, folders, labels, storage classes, versions, copies and log-backup records, plus catalog
 * deletes. Most read handlers first check permission through Authorize and then pick a source from
 * the request parameters. When ApplicationUtil.isFromRecovery is true they call the
 * HttpResponseCatalogProvider that the factory resolves for the appType; otherwise they call the
 * matching method on ApplicationController, and either way the HttpEntity comes back unchanged.
 * Version, query, search, log-backup and delete endpoints always use the provider. The copy and
 * backup-history endpoints open a native-admin session through AuthService, pass its id to an
 * assembler and delete it in a finally block; copySearch builds one filter set and calls getCopies
 * once per resource id.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.httpprovider.HttpResponseCatalogProvider;
import com.seldevel.ecx.api.application.httpprovider.ProviderFactory;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupAvailabilityRequest;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupAvailabilityResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupRequest;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupResultResources;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.resource.ApplicationsResourceAssembler;
import com.seldevel.ecx.api.application.resource.DbBackupHistoryResourceAssembler;
import com.seldevel.ecx.api.application.resource.DeleteFromCatalogResource;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.applicationview.ApplicationViewResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFoldersResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupsResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelsResource;
import com.seldevel.ecx.api.application.resource.labelview.LabelViewResource;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassResource;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassesResource;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.CopySearchRequest;
import com.seldevel.ecx.api.application.versioncopy.CopySearchResponse;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopysResourceAssembler;
import com.fasterxml.jackson.databind.JsonNode;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class ApplicationCatalogController extends BaseController {
	/**
	 * Spring injects the ProviderFactory bean named httpResponseCatalogProviderFactory here. The
	 * qualifier picks that bean if more than one ProviderFactory is defined.
	 */
	@Autowired
    @Qualifier("httpResponseCatalogProviderFactory")
	private ProviderFactory httpResponseCatalogProviderFactory;
	
	/**
	 * Resolves the provider for an application type on every call. appControllerInfos maps the
	 * type string to its controller info, and the factory returns the matching instance, cast to
	 * HttpResponseCatalogProvider. Nothing is cached, so a handler that calls this twice, as
	 * search does, performs two lookups.
	 */
	public HttpResponseCatalogProvider getHttpResponseCatalogProvider(String appType) {
		return (HttpResponseCatalogProvider) httpResponseCatalogProviderFactory.getInstance(appControllerInfos.getInfo(appType));
	}

	/**
	 * Builds the already-serialized JSON string for the top-level application list in
	 * getApplications.
	 */
	@Autowired
	private ApplicationsResourceAssembler applicationsResourceAssembler;

	/**
	 * Turns a resource's copies into a JsonNode for both getCopies mappings, using the id of a
	 * temporary admin session.
	 */
	@Autowired
	VersionCopysResourceAssembler versionCopysResourceAssembler;
	
	/**
	 * Builds the single VersionCopyResource returned by getCopy, also under a temporary admin
	 * session.
	 */
	@Autowired
	VersionCopyResourceAssembler versionCopyResourceAssembler;

    /**
     * Produces the dbbackuphistory JSON in getVmBackupHistory from the session id, dbId and
     * startTime.
     */
    @Autowired
    private DbBackupHistoryResourceAssembler dbBackupHistoryResourceAssembler;

	/**
	 * Serves the non-recovery branch of most read endpoints through its ...FromHlo methods and its
	 * view methods. The recovery branch goes to the catalog provider instead.
	 */
	@Autowired
	private ApplicationController applicationController;
	
	/**
	 * Maps an appType path value to the controller info that the provider factory needs to pick an
	 * implementation.
	 */
	@Autowired
	private AppControllerInfos appControllerInfos;
	
	/**
	 * Supplies the native-admin sessions that the copy and backup-history endpoints open before
	 * calling an assembler and delete in a finally block.
	 */
	@Autowired
	private AuthService authService;
	
	@Autowired
    private Authorize authorize;
	
	@PostConstruct
	public void initialize() {
	}
	

	/*------------------------ Application APIs ------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "/", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getApplications(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Wraps the raw request parameters together with the parsed filter, sort and embed values,
		// so the assembler gets one options object. The mapping only matches requests that carry a
		// from parameter.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// READ is passed to the assembler rather than checked in this method, so no type-level
		// permission call runs before it. The assembler returns JSON already serialized to a
		// String.
		String resource = applicationsResourceAssembler.toResource(queryOptions, Permission.READ);
		
		// Returns 200 with the assembler's string as the body. The declared produces value gives
		// it the JSON content type.
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Like most reads below, the params = "from" condition means Spring routes only requests that
	 * carry a from query parameter to this handler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "{appType}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationResource> getApplication(@PathVariable String appType, @RequestParam(value = "parenturl", required = false) String parentUrl, @RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Accepts READ on the type or, failing that, limited view. If neither is granted,
		// XSBAuthorizationException ends the request before any source is queried.
		hasApplicationTypePermissions(appType);
		
		// The same requestParams map decides the source. Recovery requests go to the per-type
		// provider, which needs only parentUrl. All other requests go to applicationController
		// together with the full parameter map.
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			// The provider's HttpEntity is returned as is, so its status, headers and body reach
			// the client unchanged.
			return getHttpResponseCatalogProvider(appType).getApplication(parentUrl);
		}else {
			return applicationController.getApplicationFromHlo(appType, parentUrl, requestParams);
		}
	}

	/*------------------------ ApplicationInstances APIs ------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getApplicationInstances(@PathVariable String appType, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Instance lists use the type-level check, so a caller with only limited view on the type
		// can still list that type's instances.
		hasApplicationTypePermissions(appType);
		
		// Both sources receive the same filters, sorters, embed and raw parameters; only the
		// provider call omits appType, since the provider was already chosen by it.
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getApplicationInstances(filters, sorters, embed, requestParams);
		}else {
			return applicationController.getApplicationInstancesFromHlo(appType, filters, sorters, embed, requestParams);
		}		
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<InstanceResource> getApplicationInstance(@PathVariable String appType,
			@PathVariable String instanceId, @RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Fetching one instance asserts READ on that instance. Unlike the list endpoints, there is
		// no limited-view fallback here.
		authorize.assertApplicationInstance(Permission.READ, appType, instanceId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getApplicationInstance(instanceId);
		}else {
			return applicationController.getApplicationInstanceFromHlo(appType, instanceId, requestParams);
		}
	}

	/*------------------------ AppServerVms APIs ------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/appservervm", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String appType, @PathVariable String instanceId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// App server VMs are checked at instance level, with limited view accepted when READ is
		// denied.
		hasApplicationInstancePermissions(appType, instanceId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getAppServerVms(instanceId, filters, sorters, embed, requestParams);
		}else {
			return applicationController.getAppServerVmsFromHlo(appType, instanceId, filters, sorters, embed, requestParams);
		}	
	}

    /*------------------------ Databases APIs -------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String appType, @PathVariable String instanceId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The same instance-level READ-or-limited-view check guards the database list.
		hasApplicationInstancePermissions(appType, instanceId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			// maskedonly is a primitive boolean, so an absent parameter binds as false. Only the
			// recovery provider receives it; the other branch gets the rest of the query.
			return getHttpResponseCatalogProvider(appType).getDatabases(instanceId, maskedonly, filters, sorters, embed, requestParams);
		}else {
			return applicationController.getDatabasesFromHlo(appType, instanceId, filters, sorters, embed, requestParams);
		}	
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database/{databaseId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String databaseId, @RequestParam(required = false) Map<String, Object> requestParams) {
		
		// A single database under an instance needs READ asserted on that database, identified by
		// type, instance and database id together.
		authorize.assertApplicationDatabase(Permission.READ, appType, instanceId, databaseId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabase(instanceId, databaseId);
		}else {
			return applicationController.getDatabaseFromHlo(appType, instanceId, databaseId, requestParams);
		}	
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/database/{databaseId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String appType, @PathVariable String databaseId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// With no instance in the path, only type-level READ can be asserted. Both sources are
		// then asked by databaseId alone.
		authorize.assertApplicationByType(Permission.READ, appType);
				
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabase(databaseId);
		}else {
			return applicationController.getDatabaseFromHlo(appType, databaseId, requestParams);
		}
	}
	
	/*------------------------ Versions APIs -------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database/{databaseId}/version", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVersionsResource> getDatabaseVersions(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String databaseId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(required = false) boolean embedCopies, @RequestParam(required = false) boolean omitIfNoCopies,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Versions have no from condition and no recovery branch: after READ is asserted on the
		// database, the provider always answers. embedCopies and omitIfNoCopies default to false
		// when absent.
		authorize.assertApplicationDatabase(Permission.READ, appType, instanceId, databaseId);
		return getHttpResponseCatalogProvider(appType).getDatabaseVersions(instanceId, databaseId, maskedonly,
				embedCopies, omitIfNoCopies, filters, sorters, embed, requestParams);
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database/{databaseId}/version/latest", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String databaseId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Latest version follows the same provider-only path as the version list, with READ
		// asserted on the database first.
		authorize.assertApplicationDatabase(Permission.READ, appType, instanceId, databaseId);
		
		return getHttpResponseCatalogProvider(appType).getDatabaseLatestVersion(instanceId, databaseId, maskedonly, filters, sorters, embed, requestParams);
	}

	/*---------------------- Databases Groups -------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(@PathVariable String appType,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// The group list is guarded at type level, with limited view accepted as a fallback.
		hasApplicationTypePermissions(appType);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabaseGroups(filters, sorters, embed, requestParams);
		}else {
			return applicationController.getDatabaseGroupsFromHlo(appType, filters, sorters, embed, requestParams);
		}	
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable String appType, @PathVariable String groupId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// One group needs READ asserted on that group, with no limited-view fallback. The provider
		// is then asked by groupId alone.
		authorize.assertApplicationDatabaseGroup(Permission.READ, appType, groupId);		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabaseGroup(groupId);
		}else {
			return applicationController.getDatabaseGroupFromHlo(appType, groupId, requestParams);
		}	
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/instance", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(@PathVariable String appType, @PathVariable String groupId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Instances within a group accept READ or limited view on the group itself.
		hasApplicationDatabaseGroupPermissions(appType,groupId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabaseGroupInstance(groupId, filters, sorters, embed, requestParams);
		}else {
			return applicationController.getDatabaseGroupInstanceFromHlo(appType, groupId, filters, sorters, embed, requestParams);
		}	
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/database", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(@PathVariable String appType, @PathVariable String groupId, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		hasApplicationDatabaseGroupPermissions(appType,groupId);
		
		// The group is fixed by the path, so any databaseGroupPk exists filter is removed before
		// either source sees the filters. Both branches get the reduced copy, and the original
		// Filters object is left as it was.
		Filters newFilters = removeDbGroupExistsFilter(filters);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabasesByGroup(groupId, maskedonly, newFilters, sorters, embed, requestParams);
		}else {
			return applicationController.getDatabasesByGroupFromHlo(appType, groupId, newFilters, sorters, embed, requestParams);
		}	
	}
	
	// Drops any "databaseGroupPk exists" filter, keeping all others
	private Filters removeDbGroupExistsFilter(Filters filters) {
		// A request without a filter parameter stays null, so both sources still see no filters at
		// all.
		if(filters == null) {
			return null;
		}
		FilterWithOp[] currentFilters = filters.getFilters();
		// A Filters object whose array is null yields a fresh Filters that also holds null, not an
		// empty array.
		if(currentFilters == null) {
			return new Filters(null);
		}
		List<FilterWithOp> newFilters = new ArrayList<>();
		for(FilterWithOp f : currentFilters) {
			// A filter is dropped only when its property equals databaseGroupPk and its op equals
			// exists, both compared ignoring case and both non-null; anything else is copied in
			// order. Example: [databaseGroupPk exists, name = prod, DATABASEGROUPPK = 7] keeps the
			// last two, because the third uses op =.
			if(f.getProperty() == null || !f.getProperty().equalsIgnoreCase("databaseGroupPk") || f.getOp() == null || !f.getOp().equalsIgnoreCase("exists")) {
				newFilters.add(f);
			}
		}
	    // A presized array is passed to toArray so the result is a FilterWithOp[]. An input whose
	    // only filter was removed gives an empty array, not null.
	    FilterWithOp[] newFiltersArray  = new FilterWithOp[newFilters.size()];
		return new Filters(newFilters.toArray(newFiltersArray));
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/database/{databaseId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(@PathVariable String appType, @PathVariable String groupId, @PathVariable String databaseId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// The assertion covers the group and the database together. Yet both sources are queried
		// by databaseId alone, with the same calls the type-level getDatabase makes.
		authorize.assertApplicationDatabaseGroupDatabase(Permission.READ, appType, groupId, databaseId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getDatabase(databaseId);
		}else {
			return applicationController.getDatabaseFromHlo(appType, databaseId, requestParams);
		}
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/appservervm", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AppServerVmsResource> getAppServerVmsFromDatabaseGroup(@PathVariable String appType, @PathVariable String groupId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// VMs for a group use the group-level READ-or-limited-view check before branching.
		hasApplicationDatabaseGroupPermissions(appType, groupId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			return getHttpResponseCatalogProvider(appType).getAppServerVmsFromDatabaseGroup(groupId, filters, sorters, embed, requestParams);
		}else {
			return applicationController.getAppServerVmsDatabaseGroupFromHlo(appType, groupId, filters, sorters, embed, requestParams);
		}		
	}

	/*------------------------ versions://{objectId} API ------------------------*/
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/version/{versionId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourceSupport> getObjectVersion(@PathVariable String appType, @PathVariable String versionId, @RequestParam(required = false) boolean embedCopies,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Builds the options before the type-level READ assertion. The provider receives the
		// version id, embedCopies (false if absent) and those options; there is no from condition
		// and no recovery branch.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		authorize.assertApplicationByType(Permission.READ,appType);
		return getHttpResponseCatalogProvider(appType).getObjectVersion(versionId, embedCopies, queryOptions);
	}
	
	/*------------------------ query APIs ------------------------*/
	@RequestMapping(method = RequestMethod.POST, value = "{appType}/query", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationQueryResource> query(@PathVariable String appType, @RequestParam(required = false) Map<String, Object> requestParams, @RequestBody ApplicationQueryParams queryBody) {
		// A POST query needs type-level READ. The provider receives the raw parameters, the bound
		// query body, and appType again as its last argument.
		authorize.assertApplicationByType(Permission.READ,appType);
		return getHttpResponseCatalogProvider(appType).query(requestParams, queryBody,appType);
	}

	@RequestMapping(method = RequestMethod.POST, value = "{appType}/search", produces = "application/json;charset=UTF-8")
	public HttpEntity<BaseResourcesSupport> search(@PathVariable String appType, @RequestParam String resourceType, @RequestParam(required = false) boolean maskedonly,
			@RequestParam(required = false) boolean caseSensitive, @RequestParam(required = false) Map<String, Object> requestParams, @RequestBody Map<String, Object> queryBody) {
		
		// resourceType is required, so Spring rejects a search without it. maskedonly and
		// caseSensitive default to false when absent.
		authorize.assertApplicationByType(Permission.READ,appType);
		
		// The application type handed to search comes from the resolved provider's controller
		// info, not from the raw path string, so the provider is looked up twice in this call.
		return getHttpResponseCatalogProvider(appType).search(getHttpResponseCatalogProvider(appType).getApplicationControllerInfo().getApplicationType(), resourceType, maskedonly, caseSensitive, 
				requestParams, queryBody);
	}

	/*------------------------ copysearch API ------------------------*/
	@RequestMapping(method = RequestMethod.POST, value = "{appType}/copy", params = "from", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
	public HttpEntity<?> copySearch(@PathVariable String appType, @RequestParam String resourceType, @RequestParam(required = false) Map<String, Object> requestParams, @RequestBody CopySearchRequest copySearchRequest) {

		// Assemble the list of recovery catalog filters

		List<FilterWithOp> filterWithOps = new ArrayList<>();

		// Each non-null criterion of the request becomes one equality filter, and null fields add
		// nothing. A request with no criteria therefore produces a Filters holding an empty array.
		if (copySearchRequest.getProtectionTimeStart() != null) {
			filterWithOps.add(new FilterWithOp("protectionTimeStart", "=", copySearchRequest.getProtectionTimeStart()));
		}

		if (copySearchRequest.getProtectionTimeEnd() != null) {
			filterWithOps.add(new FilterWithOp("protectionTimeEnd", "=", copySearchRequest.getProtectionTimeEnd()));
		}

		if (copySearchRequest.getSubPolicyType() != null) {
			filterWithOps.add(new FilterWithOp("subPolicyType", "=", copySearchRequest.getSubPolicyType()));
		}

		if (copySearchRequest.getProtectionMethod() != null) {
			filterWithOps.add(new FilterWithOp("protectionMethod", "=", copySearchRequest.getProtectionMethod()));
		}

		// Each excluded sub-policy type adds its own != filter. Excluding two types adds two
		// filters on subPolicyType, alongside any = filter from getSubPolicyType.
		if (copySearchRequest.getExcludeSubPolicyTypes() != null) {
			for (String type : copySearchRequest.getExcludeSubPolicyTypes()) {
				filterWithOps.add(new FilterWithOp("subPolicyType", "!=", type));
			}
		}

		// site, cloud, archive, repository, tape
		if (copySearchRequest.getLocation() != null) {
			// Location types map onto two filter shapes. site filters by siteId, while the other
			// four filter by offloadPartnerType plus cloudId. Example: {type: tape, id: 9} adds
			// offloadPartnerType = archive and cloudId = 9. A null type or any other string adds
			// no location filter.
			if ("site".equals(copySearchRequest.getLocation().getType())) {
				filterWithOps.add(new FilterWithOp("siteId", "=", copySearchRequest.getLocation().getId()));
			} else if ("cloud".equals(copySearchRequest.getLocation().getType())) {
				// cloud and repository both add offloadPartnerType = cloud, and archive and tape
				// both add archive. Each then narrows by the location id as cloudId.
				filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "cloud"));
				filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
			} else if ("archive".equals(copySearchRequest.getLocation().getType())) {
				filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "archive"));
				filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
			} else if ("repository".equals(copySearchRequest.getLocation().getType())) {
				filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "cloud"));
				filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
			} else if ("tape".equals(copySearchRequest.getLocation().getType())) {
				filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "archive"));
				filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
			}
		}

		// One Filters and one Sorters are built before the loop and reused for every resource id.
		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));
		
		// Requests copies ordered by copyTime descending; the loop then takes element 0 of each
		// result, so the order decides which copy is reported.
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("copyTime");
		sorter[0].setDirection("DESC");
		Sorters sorters = new Sorters(sorter);

		// resourceIds must be non-null. The list is presized to their count and gets exactly one
		// entry per id, in input order, duplicates included.
		List<CopySearchResponse.ResourceCopy> resourceCopies = new ArrayList<>(copySearchRequest.getResourceIds().size());
		for (String id : copySearchRequest.getResourceIds()) {

			JsonNode copy = null;

			try {
				// Calls the per-type getCopies handler as a plain method, not through an HTTP
				// request. Its admin session is therefore opened and deleted once per id, and
				// embed is passed as null.
				HttpEntity<JsonNode> copyResponse = getCopies(appType, resourceType, id, filters, sorters, null, requestParams);
				// A body without a copies field makes the chained get throw, which the catch below
				// absorbs. An empty copies array also leaves copy null, since Jackson's get on an
				// out-of-range index returns null.
				copy = copyResponse.getBody().get("copies").get(0);
			} catch (Exception e) {
				// Eat the error; the copy stays null.
			}

			// Each resourceId in the input array produces either a null copy
			// or a non-null copy (JSON object).
			CopySearchResponse.ResourceCopy resourceCopy = new CopySearchResponse.ResourceCopy();
			resourceCopy.setId(id);
			resourceCopy.setCopy(copy);

			resourceCopies.add(resourceCopy);
		}

		// Creating the response

		CopySearchResponse copySearchResponse = new CopySearchResponse();
		// The response echoes resourceType and lists each id with its copy or null. It is always
		// 200, even when every lookup failed.
		copySearchResponse.setResourceType(resourceType);
		copySearchResponse.setResourceCopies(resourceCopies);
		return new ResponseEntity<CopySearchResponse>(copySearchResponse, HttpStatus.OK);
	}

	/**
	 * Used both as a GET mapping and directly by copySearch. Filter, sort and embed are wrapped
	 * into options and passed, with resourceType and id, to the copies assembler under a temporary
	 * native-admin session.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{appType}/{resourceType}/{id}/copy", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getCopies(@PathVariable String appType, @PathVariable String resourceType, @PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// The session is opened before the try, so the finally block runs only for a session that
		// exists. If login throws, there is nothing to delete.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			JsonNode resource = versionCopysResourceAssembler.toResource(sessionId.getID(), resourceType, id, queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		} finally {
			// Deleting in finally ends the session whether the assembler returns or throws, so no
			// admin session outlives the call.
			authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Same login, assemble, delete-in-finally flow as the appType overload, for the shorter path
	 * without an application type.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceType}/{id}/copy", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getCopies(@PathVariable String resourceType, @PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
				
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			JsonNode resource = versionCopysResourceAssembler.toResource(sessionId.getID(), resourceType, id, queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{resourceType}/{id}/copy/{copyId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopyResource> getCopy(@PathVariable String resourceType, @PathVariable String id, @PathVariable String copyId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// A single-copy lookup accepts no filter, sort or embed, so the options carry only the raw
		// parameters.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);

		// Same session handling as getCopies: login first, build the resource inside try, delete
		// the session in finally.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			VersionCopyResource resource = versionCopyResourceAssembler.toResource(sessionId.getID(), resourceType, id, copyId,
					queryOptions);
			return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	/*------------------------ deletefromcatalog API ------------------------*/
	@RequestMapping(method = RequestMethod.POST, value = "/{appType}/{databaseId}", params = "action=deletefromcatalog", produces = "application/json;charset=UTF-8")
	public HttpEntity<DeleteFromCatalogResource> deleteDb(@PathVariable String appType, @PathVariable String databaseId, @RequestParam(required = false) Map<String, Object> requestParams) {
		// EDIT on the type is asserted outside the try, so a denied request propagates its
		// exception. Only failures during provider lookup or deletion become the bodyless 500
		// below.
		authorize.assertApplicationByType(Permission.EDIT, appType);
		try {
			HttpResponseCatalogProvider catalogProvider = getHttpResponseCatalogProvider(appType);
			catalogProvider.deleteDbMetaData(databaseId);
			
			// The 200 body only echoes appType and databaseId. It is built after deleteDbMetaData
			// has returned.
			DeleteFromCatalogResource resource = new DeleteFromCatalogResource(appType,databaseId);
			return new ResponseEntity<DeleteFromCatalogResource>(resource, HttpStatus.OK);
		} catch (Exception e) {
			// Any exception from provider lookup or deletion is mapped to 500 with no body, so the
			// cause is not sent to the client.
			return new ResponseEntity<DeleteFromCatalogResource>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Matched by action=deleteversionfromcatalog on the same path as deleteDb. sessionid is
	 * required, so Spring rejects a request without it before this method runs.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{appType}/{databaseId}", params = "action=deleteversionfromcatalog", produces = "application/json;charset=UTF-8")
	public HttpEntity<DeleteFromCatalogResource> deleteDbVersion(@PathVariable String appType, 
			@PathVariable String databaseId, 
			@RequestParam(required = false) Map<String, Object> requestParams, 
			@RequestParam(required = true) String sessionid) {
		authorize.assertApplicationByType(Permission.EDIT, appType);
		try {
			HttpResponseCatalogProvider catalogProvider = getHttpResponseCatalogProvider(appType);
			// The sessionid tells the provider which version's metadata to remove. The same value
			// is echoed back in the response resource on success.
			catalogProvider.deleteDbVersionMetaData(databaseId, sessionid);
			
			DeleteFromCatalogResource resource = new DeleteFromCatalogResource(appType,databaseId,sessionid);
			return new ResponseEntity<DeleteFromCatalogResource>(resource, HttpStatus.OK);
		} catch (Exception e) {
			// As in deleteDb, any exception after the EDIT check becomes a 500 with no body.
			return new ResponseEntity<DeleteFromCatalogResource>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/*------------------------ logbackupstatus API ------------------------*/
	
	@RequestMapping(method = { RequestMethod.GET }, value = "{appType}/logbackupstatus", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationLogBackupResultResources> getApplicationLogBackupStatus(@PathVariable String appType, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value="copytype", required = false) String copyType,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Type-level READ-or-limited-view check. The provider then receives appType, the query
		// parts and the optional copytype value, which is null when absent.
		hasApplicationTypePermissions(appType);
		
		return getHttpResponseCatalogProvider(appType).getLogBackupResults(appType, filters, sorters, embed, requestParams, copyType);
	}

	@RequestMapping(method = { RequestMethod.POST }, value = "{appType}/logbackupstatus", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
	public ResponseEntity<Void> addLogBackupStatus(@PathVariable String appType, @RequestBody @Valid ApplicationLogBackupRequest logBackupStatus) {
		getHttpResponseCatalogProvider(appType).addLogBackupResult(appType, logBackupStatus);
		// Returns 201 Created with no body once addLogBackupResult returns without throwing.
		return new ResponseEntity<Void>(HttpStatus.CREATED);
	}

	/*---------------------------Authorize Start  ------------------------------*/
    private void hasApplicationTypePermissions(String appType) {
        // READ is tried first, and LIMITEDVIEW_PERMISSION_ID only if READ is denied. The exception
        // is thrown only when both fail, so either permission alone is enough.
        if(!authorize.hasPermissionApplicationType(Permission.READ, appType)){
            if(!authorize.hasPermissionApplicationType(Permission.LIMITEDVIEW_PERMISSION_ID, appType)) {
                throw new XSBAuthorizationException();
            }
        }
    }

    /**
     * Instance variant of the same two-step check, calling byApplicationInstaceId for both
     * permission levels.
     */
    private void hasApplicationInstancePermissions(String appType,String instanceId) {
        if(!authorize.byApplicationInstaceId(Permission.READ, appType, instanceId)){
            if(!authorize.byApplicationInstaceId(Permission.LIMITEDVIEW_PERMISSION_ID, appType, instanceId)) {
                throw new XSBAuthorizationException();
            }
        }
    }
    
    /**
     * Database-group variant of the same two-step check, keyed by appType and group id.
     */
    private void hasApplicationDatabaseGroupPermissions(String appType, String dbGroupId) {
        if(!authorize.hasPermissionApplicationDatabaseGroup(Permission.READ, appType, dbGroupId)){
            if(!authorize.hasPermissionApplicationDatabaseGroup(Permission.LIMITEDVIEW_PERMISSION_ID, appType, dbGroupId)) {
                throw new XSBAuthorizationException();
            }
        }
		
	}
	
	/*---------------------------Authorize End ------------------------------*/
    
    /*------------------------ Database Folder APIs ------------------------*/
    @RequestMapping(
        method = {RequestMethod.GET},
        value = {"{appType}/instance/{instanceId}/folder/{folderId}"},
        params = {"from"},
        produces = {"application/json;charset=UTF-8"}
    )
    public HttpEntity<DatabaseFolderResource> getDatabaseFolder(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String folderId, @RequestParam(required = false) Map<String, Object> requestParams) {
        // Folder reads are authorized at instance level. The recovery branch goes through the
        // package-private helper below, which reads neither the parameters nor appType beyond
        // picking the provider.
        hasApplicationInstancePermissions(appType,instanceId);
        if (ApplicationUtil.isFromRecovery(requestParams)) {
            return getDatabaseFolderFromRecovery(appType, instanceId, folderId, requestParams);
        }else {
            return applicationController.getDatabaseFolderFromHlo(appType, instanceId, folderId, requestParams);
        }
    }
    
    /**
     * Recovery source for one folder: appType picks the provider, and the provider call takes only
     * instanceId and folderId.
     */
    HttpEntity<DatabaseFolderResource> getDatabaseFolderFromRecovery(String appType, String instanceId, String folderId, Map<String, Object> requestParams) {
        return getHttpResponseCatalogProvider(appType).getDatabaseFolder(instanceId, folderId);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder", params = "from", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseFoldersResource> getDatabaseFolders(@PathVariable String appType, @PathVariable String instanceId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        hasApplicationInstancePermissions(appType,instanceId);           
        if (ApplicationUtil.isFromRecovery(requestParams)) {
            // The top-level folder list passes null as the parent folder id to both sources. The
            // nested variant below passes its path folderId through the same calls.
            return getDatabaseFoldersFromRecovery(appType, instanceId, null, filters, sorters, embed, requestParams);
        }else {
            return applicationController.getDatabaseFoldersFromHlo(appType, instanceId, null, filters, sorters, embed, requestParams);
        }   
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}/folder", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatabaseFoldersResource> getDatabaseFoldersByFolderAndInstance(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String folderId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
    	hasApplicationInstancePermissions(appType,instanceId);
		
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			// Same sources as the top-level list, but scoped by the folderId from the path.
			return getDatabaseFoldersFromRecovery(appType, instanceId, folderId, filters, sorters, embed, requestParams);
		}else {
			return applicationController.getDatabaseFoldersFromHlo (appType, instanceId, folderId, filters, sorters, embed, requestParams);
		}
	}
	
	/**
	 * Shared recovery helper for both folder-list endpoints. folderId may be null when called from
	 * the instance-wide list.
	 */
	HttpEntity<DatabaseFoldersResource> getDatabaseFoldersFromRecovery(String appType, String instanceId, String folderId,Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams){
		return getHttpResponseCatalogProvider(appType).getDatabaseFolders(instanceId, folderId, filters, sorters, embed, requestParams);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}/applicationview", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationViewResource> getApplicationView(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String folderId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
			hasApplicationInstancePermissions(appType,instanceId);
			hasApplicationInstancePermissions(appType,instanceId);
			// A folder-scoped application view. The provider receives the folderId, and the other
			// branch calls applicationController's folder-aware getApplicationView overload.
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				return getHttpResponseCatalogProvider(appType).getApplicationView(instanceId, folderId, filters, sorters, embed, requestParams);
				
				
			}else {
				return applicationController.getApplicationView(appType,instanceId, folderId, filters, sorters, embed, requestParams);
				
			}
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/applicationview", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationViewResource> getApplicationView(@PathVariable String appType, @PathVariable String instanceId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		hasApplicationInstancePermissions(appType,instanceId);
		if (ApplicationUtil.isFromRecovery(requestParams)) {
			// The instance-wide application view passes null for folderId to the provider. The
			// other branch uses the getApplicationView overload that takes no folder.
			return getHttpResponseCatalogProvider(appType).getApplicationView(instanceId, null, filters, sorters, embed, requestParams);
			
		}else {
			return applicationController.getApplicationView(appType, instanceId, filters, sorters, embed, requestParams);
			
		}
		
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}/labelview", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<LabelViewResource> getLabelView(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String labelId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
			hasApplicationInstancePermissions(appType,instanceId);
			hasApplicationInstancePermissions(appType,instanceId);
			// A label-scoped view that mirrors the folder-scoped application view: labelId goes to
			// both sources.
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				return getHttpResponseCatalogProvider(appType).getLabelView(instanceId, labelId, filters, sorters, embed, requestParams);
				
				
			}else {
				return applicationController.getLabelView(appType,instanceId, labelId, filters, sorters, embed, requestParams);
				
			}
	}

	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/labelview", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<LabelViewResource> getLabelView(@PathVariable String appType, @PathVariable String instanceId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		hasApplicationInstancePermissions(appType,instanceId);
		if (ApplicationUtil.isFromRecovery(requestParams)) {			
			// The instance-wide label view passes null for labelId to the provider.
			return getHttpResponseCatalogProvider(appType).getLabelView(instanceId, null, filters, sorters, embed, requestParams);			
		}else {
			return applicationController.getLabelView(appType, instanceId, filters, sorters, embed, requestParams);
		}		
	}
	
	
	@RequestMapping(
			method = {RequestMethod.GET },
			value = {"{appType}/instance/{instanceId}/folder/{folderId}/database"},
			params = {"from"},
			produces = {"application/json;charset=UTF-8"}
		)
	    public HttpEntity<ApplicationDatabasesResource> getDatabasesByFolder(@PathVariable String appType, @PathVariable String folderId, @PathVariable String instanceId, @RequestParam(required = false) boolean maskedonly,
	    		@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
	    		@RequestParam(required = false) Map<String, Object> requestParams) {
		hasApplicationInstancePermissions(appType,instanceId);
		// Databases in a folder have no recovery check; after the instance permission test they
		// always come from the provider. The signature binds folderId before instanceId, and this
		// call reorders them as instanceId, folderId to match the helper.
		return getDatabasesByFolderFromRecovery (appType, maskedonly, instanceId, folderId, filters, sorters, embed, requestParams);		
	    	
	    }
	    
	    HttpEntity<ApplicationDatabasesResource> getDatabasesByFolderFromRecovery(String appType, boolean maskedonly, String instanceId, String folderId,Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams){
	    	// The provider takes instanceId and folderId first and maskedonly after them, unlike
	    	// the helper's own parameter order.
	    	return getHttpResponseCatalogProvider(appType).getDatabasesByFolder(instanceId, folderId, maskedonly, filters, sorters, embed, requestParams);
	    }
	    
	    @RequestMapping(
	            method = {RequestMethod.GET},
	            value = {"{appType}/instance/{instanceId}/folder/{folderId}/version"},
	            produces = {"application/json;charset=UTF-8"}
	        )
	        public HttpEntity<ApplicationVersionsResource> getDatabaseFolderVersions(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String folderId,
	        		@RequestParam(value = "filter", required = false) Filters filters,
					@RequestParam(value = "sort", required = false) Sorters sorters,
					@RequestParam(value = "embed", required = false) Embed embed,
	            		@RequestParam(required = false) Map<String, Object> requestParams) {
	                 
	                // Folder versions have no from condition and always come from the provider
	                // after the instance check.
	                hasApplicationInstancePermissions(appType,instanceId);
	                return getHttpResponseCatalogProvider(appType).getDatabaseFolderVersions(instanceId, folderId, filters, sorters, embed, requestParams);
	            }
	        
	        @RequestMapping(
	                method = {RequestMethod.GET},
	                value = {"{appType}/instance/{instanceId}/folder/{folderId}/version/latest"},
	                produces = {"application/json;charset=UTF-8"}
	            )
	            public HttpEntity<DatabaseFolderResource> getDatabaseFolderLatestVersion(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String folderId,
	            		@RequestParam(value = "filter", required = false) Filters filters,
	    				@RequestParam(value = "sort", required = false) Sorters sorters,
	    				@RequestParam(value = "embed", required = false) Embed embed,
	                		@RequestParam(required = false) Map<String, Object> requestParams) {
	                     
	                    hasApplicationInstancePermissions(appType,instanceId);
	                    // The latest folder version follows the same provider-only path as the
	                    // folder version list.
	                    return getHttpResponseCatalogProvider(appType).getDatabaseFolderLatestVersion(instanceId, folderId, filters, sorters, embed, requestParams);
	                }
	        
		

		
		/*------------------------ Database Label APIs ------------------------*/
		@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}", params = "from", produces = "application/json;charset=UTF-8")
		public HttpEntity<DatabaseLabelResource> getDatabaseLabel(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String labelId, @RequestParam(required = false) Map<String, Object> requestParams) {
			// Label reads use the instance-level check. The recovery branch goes through
			// getDatabaseLabelFromRecovery.
			hasApplicationInstancePermissions(appType,instanceId);
			
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				return getDatabaseLabelFromRecovery(appType, instanceId, labelId, requestParams);
			}else {
				return applicationController.getDatabaseLabelFromHlo(appType, instanceId, labelId, requestParams);
			}
		}
		/**
		 * Recovery source for one label: the provider call takes only instanceId and labelId.
		 */
		HttpEntity<DatabaseLabelResource> getDatabaseLabelFromRecovery(String appType, String instanceId, String labelId, Map<String, Object> requestParams) {	
			return getHttpResponseCatalogProvider(appType).getDatabaseLabel(instanceId, labelId);
		}
	    
	    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label", params = "from", produces = "application/json;charset=UTF-8")
		public HttpEntity<DatabaseLabelsResource> getDatabaseLabels(@PathVariable String appType, @PathVariable String instanceId,
				@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
				@RequestParam(required = false) Map<String, Object> requestParams) {
			hasApplicationInstancePermissions(appType,instanceId);
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				// The top-level label list passes null as labelId to both sources. The nested
				// variant below passes its path labelId.
				return getDatabaseLabelsFromRecovery(appType, instanceId, null, filters, sorters, embed, requestParams);
			}else {
				return applicationController.getDatabaseLabelsFromHlo(appType, instanceId, null, filters, sorters, embed, requestParams);
			}
		}
		@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}/label", params = "from", produces = "application/json;charset=UTF-8")
		public HttpEntity<DatabaseLabelsResource> getDatabaseLabelsByLabelAndInstance(@PathVariable String appType, 
				@PathVariable String instanceId, @PathVariable String labelId,
				@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
				@RequestParam(required = false) Map<String, Object> requestParams) {
			hasApplicationInstancePermissions(appType,instanceId);
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				return getDatabaseLabelsFromRecovery(appType, instanceId, labelId, filters, sorters, embed, requestParams);
				
			}else {
				return applicationController.getDatabaseLabelsFromHlo(appType, instanceId, labelId, filters, sorters, embed, requestParams);
				
			}
			
		}
		
		/**
		 * Shared recovery helper for both label-list endpoints. labelId may be null when called
		 * from the instance-wide list.
		 */
		HttpEntity<DatabaseLabelsResource> getDatabaseLabelsFromRecovery(String appType, String instanceId, String labelId,Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams){
			return getHttpResponseCatalogProvider(appType).getDatabaseLabels(instanceId, labelId, filters, sorters, embed, requestParams);
		}
		@RequestMapping(
				method = {RequestMethod.GET },
				value = {"{appType}/instance/{instanceId}/label/{labelId}/database"},
				params = {"from"},
				produces = {"application/json;charset=UTF-8"}
			)
		    public HttpEntity<ApplicationDatabasesResource> getDatabasesByLabel(@PathVariable String appType, @PathVariable String labelId, @PathVariable String instanceId, @RequestParam(required = false) boolean maskedonly,
		    		@RequestParam(value = "filter", required = false) Filters filters,
					@RequestParam(value = "sort", required = false) Sorters sorters,
					@RequestParam(value = "embed", required = false) Embed embed,
		    		@RequestParam(required = false) Map<String, Object> requestParams) {
			hasApplicationInstancePermissions(appType,instanceId);
			// Databases under a label, like those under a folder, always come from the provider
			// after the instance check. labelId comes before instanceId in the signature and is
			// reordered in this call.
			return getDatabasesByLabelFromRecovery(appType, maskedonly, instanceId, labelId, filters, sorters, embed, requestParams);		
		    	
		    }
		    
		    HttpEntity<ApplicationDatabasesResource> getDatabasesByLabelFromRecovery(String appType, boolean maskedonly, String instanceId, String labelId,Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams){
		    	return getHttpResponseCatalogProvider(appType).getDatabasesByLabel(instanceId, labelId, maskedonly, filters, sorters, embed, requestParams);
		    }
		    
		    @RequestMapping(
		            method = {RequestMethod.GET},
		            value = {"{appType}/instance/{instanceId}/label/{labelId}/version"},
		            produces = {"application/json;charset=UTF-8"}
		        )
		        public HttpEntity<ApplicationVersionsResource> getDatabaseLabelVersions(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String labelId,
		        		@RequestParam(value = "filter", required = false) Filters filters,
		    			@RequestParam(value = "sort", required = false) Sorters sorters,
		    			@RequestParam(value = "embed", required = false) Embed embed,
		                		@RequestParam(required = false) Map<String, Object> requestParams) {
		        	
		        	hasApplicationInstancePermissions(appType,instanceId);
		        	// Label versions have no from condition and always come from the provider.
		        	return getHttpResponseCatalogProvider(appType).getDatabaseLabelVersions(instanceId, labelId, filters, sorters, embed, requestParams);
		        }
		            
		        @RequestMapping(
		                method = {RequestMethod.GET},
		                value = {"{appType}/instance/{instanceId}/label/{labelId}/version/latest"},
		                produces = {"application/json;charset=UTF-8"}
		            )
		            public HttpEntity<DatabaseLabelResource> getDatabaseLabelLatestVersion(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String labelId,
		            		@RequestParam(value = "filter", required = false) Filters filters,
		    				@RequestParam(value = "sort", required = false) Sorters sorters,
		    				@RequestParam(value = "embed", required = false) Embed embed,
		                		@RequestParam(required = false) Map<String, Object> requestParams) {
		            	     
		                    hasApplicationInstancePermissions(appType,instanceId);
		                    // The latest label version follows the same provider-only path as the
		                    // label versions.
		                    return getHttpResponseCatalogProvider(appType).getDatabaseLabelLatestVersion(instanceId, labelId, filters, sorters, embed, requestParams);
		                }
		        

		/*------------------------ Storage Class APIs ------------------------*/
		@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/storageclass/{storageClassId}", params = "from", produces = "application/json;charset=UTF-8")
		public HttpEntity<StorageClassResource> getStorageClass(@PathVariable String appType, @PathVariable String instanceId, @PathVariable String storageClassId,
				@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
				@RequestParam(required = false) Map<String, Object> requestParams) {
			
			// Storage class by id. Only the recovery branch passes filters, sort and embed along
			// with the id; the other branch receives appType, storageClassId and requestParams, so
			// instanceId there serves the permission check.
			hasApplicationInstancePermissions(appType,instanceId);
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				return getHttpResponseCatalogProvider(appType).getStorageClass(storageClassId, filters, sorters, embed, requestParams);
			}else {
				return applicationController.getStorageClassFromHlo(appType, storageClassId, requestParams);
			}
		}
		
		@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/storageclass", params = "from", produces = "application/json;charset=UTF-8")
		public HttpEntity<StorageClassesResource> getStorageClasses(@PathVariable String appType, @PathVariable String instanceId,
				@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
				@RequestParam(required = false) Map<String, Object> requestParams) {
			hasApplicationInstancePermissions(appType,instanceId);
			if (ApplicationUtil.isFromRecovery(requestParams)) {
				// Storage classes for an instance follow the usual check-then-branch path, with
				// instanceId passed to both sources.
				return getHttpResponseCatalogProvider(appType).getStorageClasses(instanceId, filters, sorters, embed, requestParams);	
			}else {
				return applicationController.getStorageClassesFromHlo(appType, instanceId, filters, sorters, embed, requestParams);
			}
		}
					
		
		/*------------------------ LogBackupAvailability check API ------------------------*/
		@RequestMapping(method = RequestMethod.POST, value = "{appType}/logbackupavailability", params = "from", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
		public HttpEntity<ApplicationLogBackupAvailabilityResource> getLogBackupAvailability(@PathVariable String appType, @RequestParam String resourceType,
				@RequestParam(required = false) Map<String, Object> requestParams, @RequestBody ApplicationLogBackupAvailabilityRequest logBackupRequest) {
			

			// A null body passes this check and reaches the provider. A present body must carry
			// both startTime and endTime, otherwise XSBException with this message is thrown
			// before the provider is called.
			if((logBackupRequest!=null)&&((logBackupRequest.getStartTime()==null)||(logBackupRequest.getEndTime()==null))) {
				throw new XSBException("Start time and End time must be selected");
			}
			
			// The provider receives appType, the required resourceType, the raw parameters and the
			// request body.
			return getHttpResponseCatalogProvider(appType).getLogBackupAvailability(appType, resourceType, requestParams, logBackupRequest);
		}
		
		/*------------------------ dbbackuphistory API ------------------------*/
		@RequestMapping(method = RequestMethod.GET, value = "/dbbackuphistory", produces = "application/json;charset=UTF-8")
		public HttpEntity<JsonNode> getVmBackupHistory(
				@RequestParam(value = "filter", required = false) Filters filters,
				@RequestParam(value = "sort", required = false) Sorters sorters,
				@RequestParam(value = "embed", required = false) Embed embed,
				@RequestParam(required = false) String dbId,
				@RequestParam(required = false) String startTime) {
			
			// Backup history runs under a temporary native-admin session. The assembler receives
			// the session id with dbId and startTime, each null when absent.
			SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
			try {
				JsonNode resource = dbBackupHistoryResourceAssembler.toResource(sessionId.getID(), dbId, startTime);
				return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
			} finally {
				// The finally block deletes the session whether the assembler returns or throws.
				authService.deleteSession(sessionId);
			}
			
		}
				
}
