/*
 * Serves the application REST endpoints: it lists applications, applies storage profiles and
 * options, runs queries and searches, and browses instances, databases, database groups, folders,
 * labels, views and storage classes for one application type. It also starts log backups and
 * reports protected databases, filesystems and copies. Most per-type GET handlers follow one path.
 * They first call a permission check on the authorize bean, then call a FromHlo helper or make a
 * direct call that turns appType into an HttpResponseProvider through appControllerInfos and the
 * qualified factory, and they return that provider's entity unchanged. Type-independent endpoints
 * call an injected assembler, query, search, association or log-backup bean instead, and wrap the
 * result with a fixed status. Every field is an injected bean shared by all requests. Where a
 * handler checks access, it does so before any provider or service is reached.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.httpprovider.HttpResponseProvider;
import com.seldevel.ecx.api.application.httpprovider.ProviderFactory;
import com.seldevel.ecx.api.application.logbackup.LogBackupHandler;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationCopiesResource;
import com.seldevel.ecx.api.application.resource.ApplicationCopiesResourceAssembler;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationsResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.applicationview.ApplicationViewResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFoldersResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupsResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelsResource;
import com.seldevel.ecx.api.application.resource.labelview.LabelViewResource;
import com.seldevel.ecx.api.application.resource.protection.ApplicationProtectedDbsResource;
import com.seldevel.ecx.api.application.resource.protection.ApplicationProtectedDbsResourceAssembler;
import com.seldevel.ecx.api.application.resource.protection.ApplicationProtectedFilesystemsResource;
import com.seldevel.ecx.api.application.resource.protection.ApplicationProtectedFilesystemsResourceAssembler;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassResource;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassesResource;
import com.seldevel.ecx.api.application.search.ApplicationResourceSearch;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.resource.association.option.AssociableOptionsFactory;
import com.seldevel.ecx.resource.association.option.resource.OptionsAssociationResource;
import com.seldevel.ecx.resource.association.option.resource.RemoveOptionsAssociationResource;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.resource.ProfileAssociationsResource;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The class-level mapping sets only the JSON produces type, so each method supplies its own path.
 * Handlers return HttpEntity or ResponseEntity, so Spring writes the entity's headers, status and
 * body directly rather than resolving a view.
 */
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
@Api(value = ApplicationController.Documentation.TITLE)
public class ApplicationController extends BaseController
{

	/**
	 * The qualifier pins this field to the bean named httpResponseProviderFactory, because a
	 * second ProviderFactory is injected further down under another name. getHttpResponseProvider
	 * uses this factory for every per-type lookup in the class.
	 */
	@Autowired
	@Qualifier(value = "httpResponseProviderFactory")
	private ProviderFactory httpResponseProviderFactory;

	/**
	 * Turns a BaseQueryOptions and a Permission into the JSON string that getApplications sends as
	 * its body.
	 */
	@Autowired
	private ApplicationsResourceAssembler applicationsResourceAssembler;
	
	/**
	 * Builds the protected-database resource, either for every SLA or for one slaId through its
	 * overload.
	 */
	@Autowired
	private ApplicationProtectedDbsResourceAssembler applicationProtectedDbsResourceAssembler;
	
	/**
	 * Builds the protected-filesystem resource, with and without an slaId, for the two
	 * getProtectedFilesystems overloads.
	 */
	@Autowired
	private ApplicationProtectedFilesystemsResourceAssembler applicationProtectedFilesystemsResourceAssembler;
	
	/**
	 * Builds the copies resource for one slaId in getProtectedCopiesForSla.
	 */
	@Autowired
	private ApplicationCopiesResourceAssembler applicationCopiesResourceAssembler;
	
	/**
	 * Executes the structured query body posted to the query endpoint against the options built
	 * from the raw parameters.
	 */
	@Autowired
	private ApplicationResourceQuery applicationResourceQuery;

	/**
	 * Runs the search endpoint with the resolved application type, resource type, body, flags and
	 * query options.
	 */
	@Autowired
	private ApplicationResourceSearch applicationResourceSearch;

    /**
     * A second provider factory, kept apart from the one above by its own qualifier name.
     */
    @Autowired
    @Qualifier("httpResponseCatalogProviderFactory")
    private ProviderFactory httpResponseCatalogProviderFactory;
	
	/**
	 * Maps an appType string to an ApplicationControllerInfo. That info is the key the provider
	 * factory is asked with, and in search it also supplies the application type that is passed
	 * on.
	 */
	@Autowired
	private AppControllerInfos appControllerInfos;
	
	/**
	 * Carries out the three POST actions on the root path: it associates storage profiles,
	 * associates options, and removes associations by metadata path.
	 */
	@Autowired
	private ApplicationResourceAssociation applicationResourceAssociation;
	
	/**
	 * Answers access questions in two styles. The has and by methods return booleans, which the
	 * private helpers below turn into an XSBAuthorizationException. The assert methods are called
	 * directly by the single-item handlers.
	 */
	@Autowired
	private Authorize authorize;

    /**
     * Receives every backuplogs action as a session id, an app type, a container id and an
     * optional database id.
     */
    @Autowired
    private LogBackupHandler logBackupHandler;
	
	/**
	 * Resolves the provider afresh on each call. appType goes through appControllerInfos.getInfo,
	 * the resulting info is handed to the factory's getInstance, and the returned object is cast.
	 * If the factory hands back an object of another type, the cast throws ClassCastException
	 * inside the calling handler.
	 */
	public HttpResponseProvider getHttpResponseProvider(final String appType)
	{
		return (HttpResponseProvider) httpResponseProviderFactory
				.getInstance(appControllerInfos.getInfo(appType));
	}

    /**
     * Runs once after all autowired fields are injected. The body is empty, so nothing is prepared
     * here, and any setup added later can rely on every field above being set.
     */
    @PostConstruct
    public void initialize()
    {
    }
	
    /**
     * Holds the text given to the Swagger annotations. The values are static final String literals
     * because annotation attributes accept only compile-time constant expressions.
     */
    public static final class Documentation
    {
        public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_APPLICATION_TITLE";
        
        /**
         * Private to Documentation, yet the handler annotations of the controller can still read
         * it, because Java allows nested private members to be reached from anywhere in the same
         * top-level class. Each constant wraps an upper-case key in a <$key:...$> marker.
         */
        private static final class Operations
        {
            public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_ALL$>";
            public static final String APPLY_SLA_POLICY = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_APPLY_SLA_POLICY$>";
            public static final String APPLY_OPTIONS = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_APPLY_OPTIONS$>";
            public static final String REMOVE_OPTIONS = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_REMOVE_OPTIONS$>";
            public static final String EXECUTE_QUERY = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_EXECUTE_QUERY$>";
            public static final String SEARCH = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_SEARCH$>";
            public static final String FIND_BY_TYPE = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_BY_TYPE$>";
            public static final String FIND_INSTANCE_BY_TYPE = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_BY_TYPE$>";
            public static final String FIND_INSTANCE_BY_TYPE_AND_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_BY_TYPE_AND_ID$>";
            public static final String FIND_INSTANCE_OPTIONS_BY_TYPE_AND_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_OPTIONS_BY_TYPE_AND_ID$>";
            public static final String FIND_INSTANCE_SERVER_VMS_BY_TYPE_AND_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_SERVER_VMS_BY_TYPE_AND_ID$>";
            public static final String FIND_INSTANCE_SERVER_VMS_BY_TYPE_AND_DATABASE_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_SERVER_VMS_BY_TYPE_AND_DATABASE_GROUP_ID$>";
            public static final String FIND_INSTANCE_DATABASES_BY_TYPE_AND_INSTANCE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASES_BY_TYPE_AND_INSTANCE_ID$>";
            public static final String FIND_INSTANCE_DATABASE_BY_TYPE_INSTANCE_ID_AND_DATABASE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_BY_TYPE_INSTANCE_ID_AND_DATABASE_ID$>";
            public static final String FIND_INSTANCE_DATABASE_OPTIONS_BY_TYPE_INSTANCE_ID_AND_DATABASE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_OPTIONS_BY_TYPE_INSTANCE_ID_AND_DATABASE_ID$>";
            public static final String FIND_INSTANCE_DATABASE_BY_INSTANCE_ID_AND_DATABASE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_BY_INSTANCE_ID_AND_DATABASE_ID$>";
            public static final String FIND_INSTANCE_DATABASE_OPTIONS_BY_INSTANCE_ID_AND_DATABASE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_OPTIONS_BY_INSTANCE_ID_AND_DATABASE_ID$>";
            public static final String FIND_INSTANCE_DATABASE_GROUPS_BY_TYPE = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_GROUPS_BY_TYPE$>";
            public static final String FIND_INSTANCE_DATABASE_GROUP_BY_TYPE_AND_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_GROUP_BY_TYPE_AND_GROUP_ID$>";
            public static final String FIND_INSTANCE_DATABASE_GROUP_OPTIONS_BY_TYPE_AND_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_GROUP_OPTIONS_BY_TYPE_AND_GROUP_ID$>";
            public static final String FIND_INSTANCE_DATABASE_GROUP_INSTANCE_BY_TYPE_AND_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASE_GROUP_INSTANCE_BY_TYPE_AND_GROUP_ID$>";
            public static final String FIND_INSTANCE_DATABASES_BY_TYPE_AND_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASES_BY_TYPE_AND_GROUP_ID$>";
            public static final String FIND_INSTANCE_DATABASES_BY_TYPE_GROUP_ID_AND_DATABASE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FIND_INSTANCE_DATABASES_BY_TYPE_GROUP_ID_AND_DATABASE_ID$>";
            public static final String FLUSH_LOG_FOR_DATABASE = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_FLUSH_LOG$>";
        }
    }
    
	@ApiOperation(value = Documentation.Operations.FIND_ALL)
    @RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
    public HttpEntity<String> getApplications(
            @RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
    {
		// Puts the raw map and the three parsed objects into one options object, so the assembler
		// sees all of them. Any of the parsed objects may be null when its parameter is absent.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// The only access input here is Permission.READ handed to the assembler. The result is
		// already a serialized JSON string, which is why this handler returns HttpEntity<String>
		// and not a resource type.
		final String resource = applicationsResourceAssembler.toResource(queryOptions, Permission.READ);
		
        // The status is always 200 once the assembler returns. An exception from the assembler
        // propagates instead.
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
	
	@ApiOperation(value = Documentation.Operations.APPLY_SLA_POLICY)
    @RequestMapping(method = RequestMethod.POST, value = "/", params="action=applyStorageProfiles" , consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
    public ResponseEntity<Void> applyStorageProfilesToApplications(@RequestBody @Valid final ProfileAssociationsResource applyStorageProfiles)
    {
		// Resources, storage profiles and subtype are read from the validated body and passed on
		// unchanged. This method adds no check of its own.
		List<AssociableResource> resourceList = applyStorageProfiles.getResources();
        final List<AssociableProfile> profileList = applyStorageProfiles.getStorageProfiles();
        String subType = applyStorageProfiles.getSubtype();
        applicationResourceAssociation.associateStorageProfile(resourceList, profileList, subType);
        // A 201 with an empty body is sent only after associateStorageProfile returns normally. If
        // that call throws, the exception propagates and no 201 is written.
        return new ResponseEntity<>(HttpStatus.CREATED);
    }
    
    /**
     * Same routing as the storage-profile action, with action=applyOptions. The difference is that
     * the free-form options map is first converted by AssociableOptionsFactory.from into the form
     * that associateOptions takes.
     */
    @ApiOperation(value = Documentation.Operations.APPLY_OPTIONS)
    @RequestMapping(method = RequestMethod.POST, value = "/", params="action=applyOptions" , consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
    public ResponseEntity<Void> applyOptionsToApplications(@RequestBody @Valid final OptionsAssociationResource applyOptions)
    {
        List<AssociableResource> resourceList = applyOptions.getResources();
        Map<String, Object> options = applyOptions.getOptions();
        
        // The conversion happens inside the argument list, so a failure in
        // AssociableOptionsFactory.from stops the request before associateOptions runs.
        applicationResourceAssociation.associateOptions(
                resourceList,AssociableOptionsFactory.from(options),applyOptions.getSubtype());
        
        return new ResponseEntity<>(HttpStatus.CREATED);
    }
    
    /**
     * Removes associations identified only by their metadata paths. The paths come straight from
     * the validated body, and success is reported as 204 with no body, whereas the two apply
     * actions answer 201.
     */
    @ApiOperation(value = Documentation.Operations.REMOVE_OPTIONS)
    @PostMapping(value = "/", params = "action=removeOptions", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
    public ResponseEntity<Void> removeOptions(
            @RequestBody @Valid final RemoveOptionsAssociationResource body)
    {
    	final List<String> metadataPaths = body.getResourceMetadataPaths();
        applicationResourceAssociation.removeAssociatedResourcesByMetadataPath(metadataPaths);
        
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }
    
    /**
     * Executes a structured query posted as JSON. Filters, sorters and embed are passed as null
     * here, so a filter or sort query parameter is visible to the query only as a raw entry in
     * requestParams.
     */
    @ApiOperation(value = Documentation.Operations.EXECUTE_QUERY)
    @RequestMapping(method = RequestMethod.POST, value = "query", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationQueryResource> query(@RequestParam(required = false) final Map<String, Object> requestParams,
            @RequestBody final ApplicationQueryParams queryBody)
    {
    	final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
    	
    	// The body and the options go together to applyResourceQuery's query call, and its
    	// resource is returned as the body with 200.
    	final ApplicationQueryResource resource = applicationResourceQuery.query(queryBody, queryOptions);

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Searches application resources, optionally narrowed by resourceType and applicationType,
     * either of which may be null. maskedonly and caseSensitive are primitive booleans with
     * required=false, so Spring binds an absent flag as false rather than failing the request.
     */
    @ApiOperation(value = Documentation.Operations.SEARCH)
    @RequestMapping(method = RequestMethod.POST, value = "search", produces = "application/json;charset=UTF-8")
    public HttpEntity<BaseResourcesSupport> search(
            @RequestParam(required = false) final String resourceType,
            @RequestParam(required = false) final String applicationType,
            @RequestParam(required = false) final boolean maskedonly,
            @RequestParam(required = false) final boolean caseSensitive,
            @RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams,
            @RequestBody final Map<String, Object> queryBody)
    {
    	// The info lookup runs only when applicationType is present. For a missing type it is
    	// skipped and the info stays null.
    	ApplicationControllerInfo applicationControllerInfo = applicationType == null ? null : appControllerInfos.getInfo(applicationType);
    	
        final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        
        // The type passed to search is the info's getApplicationType when an info was found, and
        // the raw string otherwise. For example, applicationType=null leaves the info null, so
        // null is passed. A value for which getInfo returns null is passed through exactly as
        // sent.
        final BaseResourcesSupport resource = applicationResourceSearch.search(
                applicationControllerInfo == null ? applicationType : applicationControllerInfo.getApplicationType(), resourceType, queryBody, maskedonly, caseSensitive, queryOptions);
        
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Returns the application-level resource for one type. The type check runs first, then the
     * provider for appType answers, and the optional parenturl is forwarded as given, which may be
     * null.
     */
    @ApiOperation(value = Documentation.Operations.FIND_BY_TYPE)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationResource> getApplication(
    		@PathVariable String appType,
    		@RequestParam(value = "parenturl", required = false) String parentUrl,
            @RequestParam(required = false) final Map<String,Object> requestParams)
    {
    	// Throws XSBAuthorizationException before any provider lookup unless the caller holds READ
    	// or limited view on this type.
    	hasApplicationTypePermissions(appType);
    	return getApplicationFromHlo(appType, parentUrl, requestParams);
    }
    
	/**
	 * Makes no access check itself. A caller that uses this method instead of getApplication also
	 * skips the type permission check.
	 */
	public HttpEntity<ApplicationResource> getApplicationFromHlo(final String appType, final String parentUrl, final Map<String,Object> requestParams)
	{
		return getHttpResponseProvider(appType).getApplication(parentUrl, requestParams);
	}
    
    /**
     * Lists the instances of one type after the type-level check. Filter, sort and embed are
     * forwarded already parsed, and their raw strings are also inside requestParams.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_BY_TYPE)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationInstancesResource> getApplicationInstances(
    		@PathVariable String appType,
            @RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
    {
    	hasApplicationTypePermissions(appType);
    	return getApplicationInstancesFromHlo(appType, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Only resolves the provider and forwards. Authorization belongs to the handler that wraps it.
	 */
	public HttpEntity<ApplicationInstancesResource> getApplicationInstancesFromHlo(final String appType, final Filters filters, final Sorters sorters,
			final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getApplicationInstances(filters, sorters, embed, requestParams);
	}
    
	
    /**
     * Checks access with assertApplicationInstance for the specific instance, passing only
     * Permission.READ. Unlike the private helpers, it does not follow up with a
     * LIMITEDVIEW_PERMISSION_ID attempt. If the assertion throws, the provider is never consulted.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_BY_TYPE_AND_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<InstanceResource> getApplicationInstance(@PathVariable String appType,
    		@PathVariable String instanceId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	authorize.assertApplicationInstance(Permission.READ, appType, instanceId);
		return getApplicationInstanceFromHlo(appType, instanceId, requestParams);
    }
    
	/**
	 * Package-private, so only classes in this package can reach the provider call without the
	 * assertion above.
	 */
	HttpEntity<InstanceResource> getApplicationInstanceFromHlo(final String appType, final String instanceId, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getApplicationInstance(instanceId, requestParams);
	}
	
    /**
     * Reads the options associated with one instance. After the READ assertion, the request map is
     * reduced by ApplicationUtil.getCatalogRelatedRequestParams to a single string, and only that
     * string, not the full map, reaches the provider.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_OPTIONS_BY_TYPE_AND_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/options", produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getOptionsForApplicationInstance(@PathVariable String appType,
    		@PathVariable String instanceId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	authorize.assertApplicationInstance(Permission.READ, appType, instanceId);
    	final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);
		return getHttpResponseProvider(appType).getOptionsForInstance(instanceId, fromParam);
    }
    
    /**
     * Lists the server VMs behind one instance. The per-instance helper accepts either READ or
     * limited view on that instance before the provider is resolved.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_SERVER_VMS_BY_TYPE_AND_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/appservervm", produces = "application/json;charset=UTF-8")
    public HttpEntity<AppServerVmsResource> getAppServerVms(@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getAppServerVmsFromHlo(appType, instanceId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Same listing for a database group. Access is checked against the group id under this type,
     * with the same READ-or-limited-view rule.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_SERVER_VMS_BY_TYPE_AND_DATABASE_GROUP_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/appservervm", produces = "application/json;charset=UTF-8")
    public HttpEntity<AppServerVmsResource> getAppServerVmsFromDatabaseGroup(@PathVariable String appType,
    		@PathVariable String groupId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationDatabaseGroupPermissions(appType, groupId);
    	return getAppServerVmsDatabaseGroupFromHlo(appType, groupId, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Forwards the instance id and query inputs to the provider's getAppServerVms. No access check
	 * happens here.
	 */
	public HttpEntity<AppServerVmsResource> getAppServerVmsFromHlo(final String appType, final String instanceId, final Filters filters,
			final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getAppServerVms(instanceId, filters, sorters, embed, requestParams);
	}
	
	/**
	 * Forwards the group id to the provider's group-specific VM lookup. No access check happens
	 * here.
	 */
	public HttpEntity<AppServerVmsResource> getAppServerVmsDatabaseGroupFromHlo(final String appType, final String groupId, final Filters filters,
			final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getAppServerVmsFromDatabaseGroup(
				groupId, filters, sorters, embed, requestParams);
	}
	
    /**
     * Lists the databases of one instance after the READ-or-limited-view instance check.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASES_BY_TYPE_AND_INSTANCE_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabasesFromHlo(appType, instanceId, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Provider call only. The instance id and all query inputs pass through unchanged.
	 */
	HttpEntity<ApplicationDatabasesResource> getDatabasesFromHlo(final String appType, final String instanceId, final Filters filters,
			final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabases(instanceId, filters, sorters, embed, requestParams);
	}
    
    /**
     * Fetches one database inside an instance. A single assertion covers type, instance and
     * database together, with READ only.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_BY_TYPE_INSTANCE_ID_AND_DATABASE_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database/{databaseId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String databaseId,
            @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	authorize.assertApplicationDatabase(Permission.READ, appType, instanceId, databaseId);
    	return getDatabaseFromHlo(appType, instanceId, databaseId, requestParams);
    }

    /**
     * The four-argument overload, used for the instance-scoped path. The three-argument overload
     * below serves the type-level path, and Java picks between the two by their parameter lists.
     */
    HttpEntity<ApplicationDatabaseResource> getDatabaseFromHlo(final String appType, final String instanceId, final String databaseId, final Map<String, Object> requestParams)
    {
    	return getHttpResponseProvider(appType).getDatabase(instanceId, databaseId, requestParams);
    }
    
    /**
     * Options for one database inside an instance. The READ assertion runs first, then the request
     * map is reduced to the catalog-related string that the provider takes.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_OPTIONS_BY_TYPE_INSTANCE_ID_AND_DATABASE_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/database/{databaseId}/options", produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getOptionsForDatabase(@PathVariable String appType,
    		@PathVariable String instanceId, @PathVariable String databaseId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	authorize.assertApplicationDatabase(Permission.READ, appType, instanceId, databaseId);
    	final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);
		return getHttpResponseProvider(appType).getOptionsForDatabase(instanceId, databaseId, fromParam);
    }
    
    /**
     * Shares its name with the instance-scoped getDatabase and differs only in URL and parameters.
     * No instance id is known here, so only the type-level check runs before the provider is asked
     * by database id alone.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_BY_INSTANCE_ID_AND_DATABASE_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/database/{databaseId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String appType,
    		@PathVariable String databaseId,
            @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationTypePermissions(appType);
    	return getDatabaseFromHlo(appType, databaseId, requestParams);
    }

    /**
     * Calls the provider's getDatabase overload that takes no instance id.
     */
    HttpEntity<ApplicationDatabaseResource> getDatabaseFromHlo(final String appType, final String databaseId, final Map<String, Object> requestParams)
    {
    	return getHttpResponseProvider(appType).getDatabase(databaseId, requestParams);
    }
    
    /**
     * Only the type-level check is made. The provider is then called with a null instance id, so
     * it receives databaseId and the reduced parameter string and nothing else to locate the
     * database.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_OPTIONS_BY_INSTANCE_ID_AND_DATABASE_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/database/{databaseId}/options", produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getOptionsForDatabase(@PathVariable String appType,
    		@PathVariable String databaseId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationTypePermissions(appType);
    	final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);
		return getHttpResponseProvider(appType).getOptionsForDatabase(null, databaseId, fromParam);
    }
    
    /**
     * Lists the database groups of one type after the type-level check.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_GROUPS_BY_TYPE)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(@PathVariable String appType,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationTypePermissions(appType);
    	return getDatabaseGroupsFromHlo(
    			appType, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Provider call only. The parsed inputs and the raw map pass through unchanged.
	 */
	HttpEntity<DatabaseGroupsResource> getDatabaseGroupsFromHlo(final String appType, final Filters filters,
			final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabaseGroups(filters, sorters, embed, requestParams);
	}
    
    /**
     * Fetches one database group after a READ-only assertion on the type and group.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_GROUP_BY_TYPE_AND_GROUP_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseGroupResource> getDatabaseGroup(@PathVariable String appType,
    		@PathVariable String groupId,
            @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	authorize.assertApplicationDatabaseGroup(Permission.READ, appType, groupId);
    	return getDatabaseGroupFromHlo(appType, groupId, requestParams);
    }
    
    /**
     * Forwards the group id and the request map to the provider without any access check.
     */
    HttpEntity<DatabaseGroupResource> getDatabaseGroupFromHlo(final String appType, final String groupId, final Map<String, Object> requestParams)
    {
    	return getHttpResponseProvider(appType).getDatabaseGroup(groupId, requestParams);
    }
    
    /**
     * Options for one database group. After the READ assertion, the request map is reduced by
     * getCatalogRelatedRequestParams to one string, which is all the provider receives besides
     * groupId.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_GROUP_OPTIONS_BY_TYPE_AND_GROUP_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/options", produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getOptionsForDatabaseGroup(@PathVariable String appType,
    		@PathVariable String groupId, @RequestParam Map<String, Object> requestParams)
    {
    	authorize.assertApplicationDatabaseGroup(Permission.READ, appType, groupId);
    	final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);
		return getHttpResponseProvider(appType).getOptionsForDatabaseGroup(groupId, fromParam);
    }
    
    /**
     * Lists the instances that make up one database group, after the group-level
     * READ-or-limited-view check.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASE_GROUP_INSTANCE_BY_TYPE_AND_GROUP_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/instance", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(@PathVariable String appType,
    		@PathVariable String groupId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationDatabaseGroupPermissions(appType, groupId);
    	return getDatabaseGroupInstanceFromHlo(
    			appType, groupId, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Provider call only, forwarding the group id and every query input.
	 */
	HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstanceFromHlo(
			final String appType,
			final String groupId,
			final Filters filters,
			final Sorters sorters,
			final Embed embed,
			final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabaseGroupInstance(
				groupId, filters, sorters, embed, requestParams);
	}
    
    /**
     * Lists the databases in one group after the group-level READ-or-limited-view check.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASES_BY_TYPE_AND_GROUP_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(@PathVariable String appType,
    		@PathVariable String groupId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationDatabaseGroupPermissions(appType, groupId);
    	return getDatabasesByGroupFromHlo(
    			appType, groupId, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Provider call only, forwarding the group id and every query input.
	 */
	HttpEntity<ApplicationDatabasesResource> getDatabasesByGroupFromHlo(
			final String appType,
			final String groupId,
			final Filters filters,
			final Sorters sorters,
			final Embed embed,
			final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabasesByGroup(groupId, filters, sorters, embed, requestParams);
	}
    
    /**
     * One database inside a group, checked by a single READ assertion on type, group and database.
     * There is no separate helper; the provider is called directly once the assertion returns.
     */
    @ApiOperation(value = Documentation.Operations.FIND_INSTANCE_DATABASES_BY_TYPE_GROUP_ID_AND_DATABASE_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/databasegroup/{groupId}/database/{databaseId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(@PathVariable String appType,
    		@PathVariable String groupId,
    		@PathVariable String databaseId,
            @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	authorize.assertApplicationDatabaseGroupDatabase(Permission.READ, appType, groupId, databaseId);
    	return getHttpResponseProvider(appType).getDatabaseByGroup(groupId, databaseId, requestParams);
    }

    /**
     * Starts a log backup for an instance and answers 202 with no body once flushLog returns. The
     * session id comes from the x-endeavour-sessionid header, which is required by default, so
     * Spring rejects a request that lacks it before this method runs. null is passed as the
     * database id because no single database is named in this path.
     */
    @RequestMapping(method = RequestMethod.POST, value = "{appType}/instance/{instanceId}", params="action=backuplogs", produces = "application/json;charset=UTF-8")
    public HttpEntity flushLogsForDatabases(@PathVariable String appType,
                                            @PathVariable String instanceId,
                                            @RequestHeader("x-endeavour-sessionid") String sessionId)
    {
        logBackupHandler.flushLog(sessionId, appType, instanceId, null);
        return new ResponseEntity(HttpStatus.ACCEPTED);
    }

    /**
     * Same call shape as the instance variant, but the group id sits in the position the instance
     * id takes. Apart from the value itself, nothing in the arguments tells flushLog whether it
     * received a group or an instance.
     */
    @RequestMapping(method = RequestMethod.POST, value = "{appType}/databasegroup/{groupId}", params="action=backuplogs", produces = "application/json;charset=UTF-8")
    public HttpEntity flushLogsForAgDatabases(@PathVariable String appType,
                                            @PathVariable String groupId,
                                            @RequestHeader("x-endeavour-sessionid") String sessionId)
    {
        logBackupHandler.flushLog(sessionId, appType, groupId, null);
        return new ResponseEntity(HttpStatus.ACCEPTED);
    }

    /**
     * Log backup for a single database inside an instance. The instance id and database id are
     * both passed, and the response is again a fixed 202 after flushLog returns.
     */
    @RequestMapping(method = RequestMethod.POST, value =
            "{appType}/instance/{instanceId}/database/{databaseId}", params="action=backuplogs", produces = "application/json;charset=UTF-8")
    public HttpEntity flushLogsForDatabase(@PathVariable String appType,
                                           @PathVariable String instanceId,
                                           @PathVariable String databaseId,
                                           @RequestHeader("x-endeavour-sessionid") String sessionId)
    {
        logBackupHandler.flushLog(sessionId, appType, instanceId, databaseId);
        return new ResponseEntity(HttpStatus.ACCEPTED);
    }

    /**
     * Log backup for a single database inside a group. As with the group-level variant, the group
     * id travels in the container position alongside the database id.
     */
    @RequestMapping(method = RequestMethod.POST, value =
            "{appType}/databasegroup/{groupId}/database/{databaseId}", params="action=backuplogs", produces = "application/json;charset=UTF-8")
    public HttpEntity flushLogsForAgDatabase(@PathVariable String appType,
                                            @PathVariable String groupId,
                                            @PathVariable String databaseId,
                                            @RequestHeader("x-endeavour-sessionid") String sessionId)
    {
        logBackupHandler.flushLog(sessionId, appType, groupId, databaseId);
        return new ResponseEntity(HttpStatus.ACCEPTED);
    }


    
    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
    public HttpEntity handleOptionsRequest()
    {
    	final HttpHeaders headers = new HttpHeaders();
    	// The Allow header is a fixed string written here, not derived from the mappings in this
    	// class.
    	headers.add("Allow", "GET, OPTIONS");
    	// Lets browser scripts on other origins read a Location response header, which the browser
    	// would otherwise hide from them under CORS.
    	headers.add("Access-Control-Expose-Headers", "Location");
    	
        return new ResponseEntity(headers, HttpStatus.OK);
    }
    
    /**
     * Passes when the caller holds READ or limited view on the type, and otherwise throws
     * XSBAuthorizationException. Because && short-circuits, the limited-view lookup runs only when
     * the READ check has already failed.
     */
    private void hasApplicationTypePermissions(final String appType)
    {
    	if(!authorize.hasPermissionApplicationType(Permission.READ, appType)
    			&&!authorize.hasPermissionApplicationType(Permission.LIMITEDVIEW_PERMISSION_ID, appType))
    	{
    		throw new XSBAuthorizationException();
    	}
    }
    /**
     * Same two-step rule as the read helper, with EDIT checked first and limited view as the
     * second chance before the exception.
     */
    private void hasApplicationEditPermissions(final String appType)
    {
    	if(!authorize.hasPermissionApplicationType(Permission.EDIT, appType)
    			&&!authorize.hasPermissionApplicationType(Permission.LIMITEDVIEW_PERMISSION_ID, appType))
    	{
    		throw new XSBAuthorizationException();
    	}
    }
    /**
     * Instance-level form of the rule: READ on the instance, then limited view on the same
     * instance, and an exception only if both fail.
     */
    private void hasApplicationInstancePermissions(final String appType, final String instanceId)
    {
    	if(!authorize.byApplicationInstaceId(Permission.READ, appType, instanceId)
    			&& !authorize.byApplicationInstaceId(Permission.LIMITEDVIEW_PERMISSION_ID, appType, instanceId))
    	{
    		throw new XSBAuthorizationException();
    	}
    }
    
    /**
     * Group-level form of the rule: READ on the database group, then limited view, and
     * XSBAuthorizationException only when both checks return false.
     */
    private void hasApplicationDatabaseGroupPermissions(final String appType, final String dbGroupId)
    {
    	if(!authorize.hasPermissionApplicationDatabaseGroup(Permission.READ, appType, dbGroupId)
    			&& !authorize.hasPermissionApplicationDatabaseGroup(
    					Permission.LIMITEDVIEW_PERMISSION_ID, appType, dbGroupId))
    	{
    		throw new XSBAuthorizationException();
    	}
    }
    
	/**
	 * Looks up a folder by id alone through the provider's two-argument getDatabaseFolder, without
	 * an instance id and without a check of its own.
	 */
	HttpEntity<DatabaseFolderResource> getDatabaseFolderFolderFromHlo(final String appType, final String folderId, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabaseFolder(folderId, requestParams);
	}
    
    /**
     * One folder of an instance, after the instance-level READ-or-limited-view check. Both the
     * instance id and the folder id go on to the provider.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseFolderResource> getDatabaseFolder(
    		@PathVariable String appType, @PathVariable String instanceId, @PathVariable String folderId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
		return getDatabaseFolderFromHlo(appType, instanceId, folderId, requestParams);
    }
    
	/**
	 * Calls the three-argument getDatabaseFolder, which takes the instance id, the folder id and
	 * the map.
	 */
	HttpEntity<DatabaseFolderResource> getDatabaseFolderFromHlo(final String appType, final String instanceId, final String folderId, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabaseFolder(instanceId, folderId, requestParams);
	}
    
    /**
     * Top-level folders of an instance. null is passed as the folder id to the shared helper,
     * while the nested-folder handler below passes a real folder id.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseFoldersResource> getDatabaseFolders(@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabaseFoldersFromHlo(appType, instanceId, null, filters, sorters, embed, requestParams);
    }
    
    /**
     * Sub-folders of one folder. Access is still checked only at instance level, and the same
     * helper is used with folderId filled in.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}/folder", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseFoldersResource> getDatabaseFoldersByFolderAndInstance(@PathVariable String appType,
    		@PathVariable String instanceId, @PathVariable String folderId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabaseFoldersFromHlo(appType, instanceId, folderId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Shared by both folder-list handlers. It receives folderId as null from the instance route
     * and as the path value from the nested route, and forwards it unchanged.
     */
    HttpEntity<DatabaseFoldersResource> getDatabaseFoldersFromHlo(final String appType, final String instanceId, final String folderId,
    		final Filters filters, final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
    {
    	return getHttpResponseProvider(appType).getDatabaseFolders(instanceId, folderId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Application view rooted at a folder. The instance check runs first, then the provider
     * receives both the instance id and the folder id.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}/applicationview", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationViewResource> getApplicationView(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String folderId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getHttpResponseProvider(appType).getApplicationView(instanceId, folderId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Same view with no folder in the path, so the provider's getApplicationView is called with
     * null for the folder id.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/applicationview", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationViewResource> getApplicationView(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getHttpResponseProvider(appType).getApplicationView(instanceId, null, filters, sorters, embed, requestParams);
    }
    
    /**
     * Databases held in one folder of an instance, after the instance-level check.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getDatabasesByFolder(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String folderId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabasesByFolderFromHlo(appType, instanceId, folderId, filters, sorters, embed, requestParams);
    }

	/**
	 * Provider call only, forwarding instance id, folder id and every query input.
	 */
	HttpEntity<ApplicationDatabasesResource> getDatabasesByFolderFromHlo(final String appType, final String instanceId, final String folderId,
			final Filters filters, final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabasesByFolder(instanceId, folderId, filters, sorters, embed, requestParams);
	}
	
	/**
	 * Fetches a label by id alone through the provider's two-argument getDatabaseLabel, without an
	 * instance id.
	 */
	HttpEntity<DatabaseLabelResource> getDatabaseLabelLabelFromHlo(final String appType, final String labelId, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabaseLabel(labelId, requestParams);
	}
    
	/**
	 * One label of an instance, after the instance check. Both ids are forwarded through the
	 * three-argument helper.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseLabelResource> getDatabaseLabel(
    		@PathVariable String appType, @PathVariable String instanceId, @PathVariable String labelId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
		return getDatabaseLabelFromHlo(appType, instanceId, labelId, requestParams);
    }
    
	/**
	 * Calls the provider's three-argument getDatabaseLabel, taking the instance id, the label id
	 * and the map.
	 */
	HttpEntity<DatabaseLabelResource> getDatabaseLabelFromHlo(final String appType, final String instanceId, final String labelId, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabaseLabel(instanceId, labelId, requestParams);
	}
    
    /**
     * Top-level labels of an instance. A null label id goes to the shared helper.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseLabelsResource> getDatabaseLabels(@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabaseLabelsFromHlo(appType, instanceId, null, filters, sorters, embed, requestParams);
    }
    
    /**
     * Labels under one label. The instance check is the same, and the helper receives the label id
     * from the path.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}/label", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseLabelsResource> getDatabaseLabelsByLabelAndInstance(@PathVariable String appType,
    		@PathVariable String instanceId, @PathVariable String labelId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabaseLabelsFromHlo(appType, instanceId, labelId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Shared by both label-list handlers. labelId is null from the instance route and the path
     * value from the nested route.
     */
    HttpEntity<DatabaseLabelsResource> getDatabaseLabelsFromHlo(final String appType, final String instanceId, final String labelId,
    		final Filters filters, final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
    {
    	return getHttpResponseProvider(appType).getDatabaseLabels(instanceId, labelId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Databases tagged with one label in an instance, after the instance-level check.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}/database", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDatabasesResource> getDatabasesByLabel(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String labelId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getDatabasesByLabelFromHlo(appType, instanceId, labelId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Folders tagged with one label in an instance, after the instance-level check.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}/folder", produces = "application/json;charset=UTF-8")
    public HttpEntity<DatabaseFoldersResource> getFoldersByLabel(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String labelId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getFoldersByLabelFromHlo(appType, instanceId, labelId, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Provider call only, for databases by label.
	 */
	HttpEntity<ApplicationDatabasesResource> getDatabasesByLabelFromHlo(final String appType, final String instanceId, final String labelId,
			final Filters filters, final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getDatabasesByLabel(instanceId, labelId, filters, sorters, embed, requestParams);
	}
	
	/**
	 * Provider call only, for folders by label.
	 */
	HttpEntity<DatabaseFoldersResource> getFoldersByLabelFromHlo(final String appType, final String instanceId, final String labelId,
			final Filters filters, final Sorters sorters, final Embed embed, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getFoldersByLabel(instanceId, labelId, filters, sorters, embed, requestParams);
	}
    
    /**
     * Label view for one label. The instance check runs, then the provider receives the instance
     * id and the label id.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/label/{labelId}/labelview", produces = "application/json;charset=UTF-8")
    public HttpEntity<LabelViewResource> getLabelView(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String labelId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getHttpResponseProvider(appType).getLabelView(instanceId, labelId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Label view for the whole instance, with null in place of a label id.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/labelview", produces = "application/json;charset=UTF-8")
    public HttpEntity<LabelViewResource> getLabelView(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getHttpResponseProvider(appType).getLabelView(instanceId, null, filters, sorters, embed, requestParams);
    }
    
    /**
     * Label view reached through a folder path. After the instance check, the provider's
     * getLabelView receives folderId as its first argument and null as its second.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/folder/{folderId}/labelview", produces = "application/json;charset=UTF-8")
    public HttpEntity<LabelViewResource> getFolderLabelView(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@PathVariable String folderId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getHttpResponseProvider(appType).getLabelView(folderId, null, filters, sorters, embed, requestParams);
    }
    
    
    /**
     * Provider call only, forwarding the instance id and every query input for the storage-class
     * list.
     */
    HttpEntity<StorageClassesResource> getStorageClassesFromHlo(final String appType, final String instanceId,
    		final Filters filters, final Sorters sorters, final Embed embed, final Map<String, Object> requestParams) {
    	return getHttpResponseProvider(appType).getStorageClasses(instanceId, filters, sorters, embed, requestParams);
    }
    
    /**
     * Storage classes of an instance, after the instance-level READ-or-limited-view check.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/storageclass", produces = "application/json;charset=UTF-8")
    public HttpEntity<StorageClassesResource> getStorageClasses(
    		@PathVariable String appType,
    		@PathVariable String instanceId,
    		@RequestParam(value = "filter", required = false) final Filters filters,
    		@RequestParam(value = "sort", required = false) final Sorters sorters,
    		@RequestParam(value = "embed", required = false) final Embed embed,
    		@RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
    	return getStorageClassesFromHlo(appType, instanceId, filters, sorters, embed, requestParams);
    }
    
	/**
	 * Looks up a storage class by its id and the map. No instance id reaches the provider here.
	 */
	HttpEntity<StorageClassResource> getStorageClassFromHlo(final String appType, final String storageClassId, final Map<String, Object> requestParams)
	{
		return getHttpResponseProvider(appType).getStorageClass(storageClassId, requestParams);
	}
	
	/**
	 * The instance id from the path is used only for the access check. The lookup itself is keyed
	 * by storageClassId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "{appType}/instance/{instanceId}/storageclass/{storageClassId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<StorageClassResource> getStorageClass(
    		@PathVariable String appType, @PathVariable String instanceId, @PathVariable String storageClassId, @RequestParam(required = false) final Map<String, Object> requestParams)
    {
    	hasApplicationInstancePermissions(appType, instanceId);
		return getStorageClassFromHlo(appType, storageClassId, requestParams);
    }
	
	/**
	 * Lists protected databases through the assembler's no-argument toResource and returns them
	 * with 200.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "protected/db", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationProtectedDbsResource> getProtectedDatabases(
            @RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
    {
        ApplicationProtectedDbsResource resource = applicationProtectedDbsResourceAssembler.toResource();

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
	
	/**
	 * slaId is bound as a long, so a path segment that cannot be parsed as a number fails
	 * conversion and the method is never entered. The id selects the SLA-scoped overload of
	 * toResource.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "protected/db/sla/{slaId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationProtectedDbsResource> getProtectedDatabasesForSla(
    		@PathVariable long slaId,
            @RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
    {
        ApplicationProtectedDbsResource resource = applicationProtectedDbsResourceAssembler.toResource(slaId);

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
	
	/**
	 * Copies protected under one SLA, built by the copies assembler from the numeric slaId and
	 * returned with 200.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "protected/copies/sla/{slaId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationCopiesResource> getProtectedCopiesForSla(
			@PathVariable long slaId,
            @RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
   {
		final ApplicationCopiesResource resource = applicationCopiesResourceAssembler.toResource(slaId);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
   }
	
	/**
	 * Protected filesystems across all SLAs, taken from the assembler's no-argument toResource.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "protected/fs", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationProtectedFilesystemsResource> getProtectedFilesystems(
			@RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
   {
		final ApplicationProtectedFilesystemsResource resource = applicationProtectedFilesystemsResourceAssembler.toResource();
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
   }
	
	/**
	 * Overloads the method above by adding slaId. The two are told apart by their paths and
	 * parameter lists, and this one calls the SLA-scoped toResource.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "protected/fs/sla/{slaId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationProtectedFilesystemsResource> getProtectedFilesystems(
			@PathVariable long slaId,
			@RequestParam(value = "filter", required = false) final Filters filters,
            @RequestParam(value = "sort", required = false) final Sorters sorters,
            @RequestParam(value = "embed", required = false) final Embed embed,
            @RequestParam(required = false) final Map<String,Object> requestParams)
   {
		final ApplicationProtectedFilesystemsResource resource = applicationProtectedFilesystemsResourceAssembler.toResource(slaId);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
   }
}
