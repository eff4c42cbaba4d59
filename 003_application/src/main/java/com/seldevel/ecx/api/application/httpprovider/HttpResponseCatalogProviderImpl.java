/*
 * Turns catalog read requests for one application type into HTTP responses by handing them to
 * resource assemblers, the query and search components and the data provider. Most public methods
 * follow the same path: bundle request parameters, filters, sorters and embed into a
 * BaseQueryOptions, sometimes run ApplicationUtil.checkApplicationType on the path id first, call
 * one assembler, and wrap the result in a ResponseEntity with status 200. The application type
 * comes from the applicationControllerInfo field, which is not injected and must be set through
 * its setter before any method that reads it is called. Two version endpoints open a native admin
 * session and always delete it in a finally block, and two endpoints assert READ permission on the
 * rbac path of the resource they just built.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.AppServerVmsResourceAssembler;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupAvailabilityRequest;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupAvailabilityResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupRequest;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupResultAssembler;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupResultResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupResultResources;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationResourceAssembler;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.resource.DatabaseResourceAssembler;
import com.seldevel.ecx.api.application.resource.DatabasesResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstanceCatalogResource;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.InstanceResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstancesResourceAssembler;
import com.seldevel.ecx.api.application.resource.VersionResourceAssembler;
import com.seldevel.ecx.api.application.resource.applicationview.ApplicationViewResource;
import com.seldevel.ecx.api.application.resource.applicationview.ApplicationViewResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFoldersResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFoldersResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupsResource;
import com.seldevel.ecx.api.application.resource.dbgroup.DatabaseGroupsResourceAssembler;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResourceAssembler;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelsResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelsResourceAssembler;
import com.seldevel.ecx.api.application.resource.labelview.LabelViewResource;
import com.seldevel.ecx.api.application.resource.labelview.LabelViewResourceAssembler;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassResource;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassResourceAssembler;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassesResource;
import com.seldevel.ecx.api.application.resource.storageclass.StorageClassesResourceAssembler;
import com.seldevel.ecx.api.application.search.ApplicationResourceSearch;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopysResourceAssembler;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Prototype scope makes Spring create a fresh instance for each lookup, so the
 * applicationControllerInfo set on one instance stays with that instance. A caller that keeps a
 * reference and sets different controller info later changes the application type for every
 * request served through it.
 */
@Component
@Scope(value="prototype")
public class HttpResponseCatalogProviderImpl implements HttpResponseCatalogProvider {
   
    
    /**
     * Builds single version resources for getObjectVersion; its getter and setter let it be
     * replaced outside of injection.
     */
    @Autowired
    private VersionResourceAssembler versionResourceAssembler;
    
    @Autowired
    ApplicationResourceQuery applicationResourceQuery;
    
    @Autowired
    VersionCopyResourceAssembler versionCopyResourceAssembler;
    
    @Autowired
    VersionCopysResourceAssembler versionCopysResourceAssembler;
    
    /**
     * Performs the READ permission checks against a resource's rbac path in getApplicationInstance
     * and getLastestVersion; the other endpoints here make no direct call to it.
     */
    @Autowired
    private Authorize authorize;
    
    @Autowired
    private ApplicationResourceAssembler applicationResourceAssembler;
    
    @Autowired
    private InstancesResourceAssembler instancesResourceAssembler;
    
    @Autowired
    private InstanceResourceAssembler instanceResourceAssembler;
    
    @Autowired
    private DatabasesResourceAssembler databasesResourceAssembler;
    
    @Autowired
    private DatabaseResourceAssembler databaseResourceAssembler;
    
    @Autowired
    private DatabaseGroupsResourceAssembler databaseGroupsResourceAssembler;
    
    @Autowired
    private DatabaseGroupResourceAssembler databaseGroupResourceAssembler;
    
    @Autowired
    private AppServerVmsResourceAssembler appServerVmsResourceAssembler;
    
    /**
     * Runs the free-form search for the search endpoint, which gets its application type and
     * resource type as arguments instead of from the controller info.
     */
    @Autowired
    private ApplicationResourceSearch applicationResourceSearch;
    
    @Autowired
    ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;
    
    private ApplicationControllerInfo applicationControllerInfo;
    
    /**
     * Passed to every ApplicationUtil.checkApplicationType call and used by addLogBackupResult.
     * The delete methods instead take the provider that databaseResourceAssembler exposes.
     */
    @Autowired
    private ApplicationDataProvider applicationDataProvider;
    
    @Autowired
    private ApplicationLogBackupResultAssembler applicationLogBackupResultAssembler;
    
    @Autowired
    private DatabaseFoldersResourceAssembler databaseFoldersResourceAssembler;
    
    @Autowired
    private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;
    
    @Autowired
    private DatabaseLabelsResourceAssembler databaseLabelsResourceAssembler;
    
    @Autowired
    private DatabaseLabelResourceAssembler databaseLabelResourceAssembler;
    
    @Autowired
    private ApplicationViewResourceAssembler applicationViewResourceAssembler;
    
    @Autowired
    private LabelViewResourceAssembler labelViewResourceAssembler;
    
    /**
     * Opens and closes the native admin sessions that getDatabaseVersions and
     * getDatabaseLatestVersion need for their assembler calls.
     */
    @Autowired
    private AuthService authService;
    
    @Autowired
    private StorageClassResourceAssembler storageClassResourceAssembler;
    
    @Autowired
    private StorageClassesResourceAssembler storageClassesResourceAssembler;
    
    /**
     * Builds the application resource for the given parent URL with the literal query suffix
     * "?from=recovery", so the suffix is fixed no matter which request parameters arrived.
     */
    @Override
    public HttpEntity<ApplicationResource> getApplication(String parentUrl) {
    	ApplicationResource resource= applicationResourceAssembler.toResource(parentUrl,
    			getApplicationControllerInfo(),"?from=recovery");
        return new ResponseEntity<ApplicationResource>(resource, HttpStatus.OK);
    }
    
    @Override
    public HttpEntity<ApplicationInstancesResource> getApplicationInstances(
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
    	// Filters, sorters and embed are bundled with the raw request parameters so the assembler
    	// receives a single options object; the same constructor order (params, filters, sorters,
    	// embed) is used throughout this class.
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	// Lists the instances of the controller's application type; no application type check runs
    	// here because no single instance id is involved.
    	ApplicationInstancesResource resource = instancesResourceAssembler.toCatalogResource(queryOptions,
    			applicationControllerInfo.getApplicationType());
    	return new ResponseEntity<ApplicationInstancesResource>(resource, HttpStatus.OK);
    }
    
    @Override
    public HttpEntity<InstanceResource> getApplicationInstance(String instanceId) {
   		// The check runs with the kind "instance" and the path id before anything is assembled, so
   		// an exception it raises ends the request before any catalog lookup is made.
   		ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
   				"instance", instanceId, false,this.applicationDataProvider);
    	// The InstanceCatalogResource from the helper is returned under its InstanceResource type.
    	InstanceResource resource = getInstanceResource(instanceId);
		// Authorization runs after assembly because the rbac path is only known from the built
		// resource; a denial therefore happens after the lookup but before the response is
		// created.
		authorize.assertApplication(Permission.READ, resource.getRbacPath());
		return new ResponseEntity<InstanceResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Chooses the catalog variant of the instance by checking whether the controller's application
     * type is SQL.
     */
    private InstanceCatalogResource getInstanceResource(String instanceId){
    	// The comparison ignores case, so "SQL", "sql" and "Sql" all give true and every other
    	// type gives false. A null application type would throw here.
    	boolean sql=applicationControllerInfo.getApplicationType().equalsIgnoreCase("SQL");
		InstanceCatalogResource resource = instanceResourceAssembler.toCatalogResource(instanceId,sql);
    	return resource;
    }
    
    /**
     * Lists databases across all instances of the application type. The instance id is passed as
     * null and maskedonly is fixed to false, so this overload cannot restrict to masked databases.
     */
    @Override
    public HttpEntity<ApplicationDatabasesResource> getDatabases(
      		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
      	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationDatabasesResource resource = databasesResourceAssembler.toCatalogResource(
    			applicationControllerInfo.getApplicationType(), queryOptions,null,false);
    	return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Same assembler call as the overload above, but scoped to one instance and honoring the
     * maskedonly flag. The instance id is checked with the kind "instance" first.
     */
    @Override
    public HttpEntity<ApplicationDatabasesResource> getDatabases(@PathVariable String instanceId,boolean maskedonly, 
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", instanceId, false,this.applicationDataProvider);
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationDatabasesResource resource = databasesResourceAssembler.toCatalogResource(
    			applicationControllerInfo.getApplicationType(), queryOptions,instanceId,maskedonly);
    	return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Returns one database within an instance; only the instance id is passed to the type check,
     * not the database id.
     */
    @Override
    public HttpEntity<ApplicationDatabaseResource> getDatabase(String instanceId, String databaseId) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", instanceId, false,this.applicationDataProvider);
    	ApplicationDatabaseResource resource=getDatabaseResource(instanceId,databaseId);
    	return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Single-id form: the type check uses the kind "database" on the database id, and the instance
     * id passed on is null so the assembler resolves the database without an instance scope.
     */
    @Override
    public HttpEntity<ApplicationDatabaseResource> getDatabase(@PathVariable String databaseId) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"database", databaseId, false,this.applicationDataProvider);
    	ApplicationDatabaseResource resource=getDatabaseResource(null,databaseId);
    	return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Both getDatabase overloads share this helper, which asks for the time-zero resource of the
     * database, with instanceId possibly null.
     */
    private ApplicationDatabaseResource getDatabaseResource(String instanceId, String databaseId) {
    	ApplicationDatabaseResource resource = databaseResourceAssembler
				.toTimeZeroResource(instanceId, databaseId);
    	return resource;
    }
    
    /**
     * Builds the version list of one database, with switches for masked-only, embedding copies and
     * skipping versions without copies. The link base is built from ApplicationController so the
     * assembler can create links under that controller's mapping.
     */
    @Override
    public HttpEntity<ApplicationVersionsResource> getDatabaseVersions(String instanceId,String databaseId,
    				boolean maskedonly,boolean embedCopies, boolean omitIfNoCopies,
    				Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", instanceId, false,this.applicationDataProvider);
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	// The assembler call needs a session id, so a native admin session is opened here; if
    	// login itself throws, the try block is never entered and there is nothing to delete.
    	SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
    	try {
    		// The response object is fully built inside the try, so the finally block runs after
    		// it is ready and before the method returns.
    		ApplicationVersionsResource resource=databaseResourceAssembler.toVersionsResource(sessionId.getID(),
    				WebMvcLinkBuilder.linkTo(ApplicationController.class),
    				applicationControllerInfo.getApplicationType(), instanceId, databaseId, maskedonly, 
    				embedCopies, omitIfNoCopies, queryOptions);
    		return new ResponseEntity<ApplicationVersionsResource>(resource, HttpStatus.OK);
    	}finally{
    		// Deleting in finally removes the admin session on both success and failure of the
    		// assembler call, so sessions do not pile up per request.
    		authService.deleteSession(sessionId);
    	}
    }
    
    /**
     * Takes already built query options instead of filters and sorters, checks homeId with the
     * kind "instance", and passes READ so the assembler can apply that permission to the versions
     * it lists.
     */
    @Override
    public HttpEntity<ApplicationVersionsResource> getInstanceVersions(String homeId, //instance name/id
    		BaseQueryOptions queryOptions) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", homeId, false,this.applicationDataProvider);
    	ApplicationVersionsResource resource = instanceResourceAssembler.toVersionsResource(
    			applicationControllerInfo.getApplicationType(), homeId,queryOptions,
    			Permission.READ);
    	return new ResponseEntity<ApplicationVersionsResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Returns the newest version of a database as a database resource, using the same
     * admin-session pattern as getDatabaseVersions. The link builder and application type are not
     * passed here, unlike the versions call.
     */
    @Override
    public HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(String instanceId,String databaseId,
    		boolean maskedonly, Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", instanceId, false,this.applicationDataProvider);
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
     	// The session lives only for this single call; the finally below deletes it even when the
     	// assembler throws.
     	SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
    	try{
    		ApplicationDatabaseResource resource=databaseResourceAssembler.toLatestVersionResource(sessionId.getID(),
        			instanceId,databaseId,maskedonly,queryOptions);
    		return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);
    	}finally{
    		authService.deleteSession(sessionId);
    	}
    }
    
    /**
     * Lists database groups of the controller's application type; no single group id is involved,
     * so no type check runs.
     */
    @Override
    public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	DatabaseGroupsResource resource=databaseGroupsResourceAssembler.toCatalogResource(
    			queryOptions,applicationControllerInfo.getApplicationType());
    	return new ResponseEntity<DatabaseGroupsResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Checks the group id with the kind "databasegroup" before building the group's catalog
     * resource through the helper below.
     */
    @Override
    public HttpEntity<DatabaseGroupResource> getDatabaseGroup(String groupId) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"databasegroup", groupId, false,this.applicationDataProvider);
    	DatabaseGroupResource resource = getDatabaseGroupResource(groupId);
		return new ResponseEntity<DatabaseGroupResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Passes the controller's application type together with the group id, so a group is always
     * resolved within the current application type.
     */
    private DatabaseGroupResource getDatabaseGroupResource(String groupId){
    	DatabaseGroupResource resource = databaseGroupResourceAssembler.toCatalogResource(groupId,
    			applicationControllerInfo.getApplicationType());
    	return resource;
    }
    
    /**
     * Returns the instances belonging to a database group. After the group check, the assembler
     * overload used takes the group id and options but no application type.
     */
    @Override
    public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(String groupId, 
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
		ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
				"databasegroup", groupId, false,this.applicationDataProvider);
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationInstancesResource resource = instancesResourceAssembler.toCatalogResource(groupId,queryOptions);
    	return new ResponseEntity<ApplicationInstancesResource>(resource, HttpStatus.OK);		
    }
    
    /**
     * Lists databases in a group, honoring maskedonly; the group id is checked with the kind
     * "databasegroup" before the query runs.
     */
    @Override
    public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(String groupId,boolean maskedonly,
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
		ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
				"databasegroup", groupId, false,this.applicationDataProvider);
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationDatabasesResource resource = databasesResourceAssembler.toCatalogResourceByGroup(queryOptions, 
    			groupId,applicationControllerInfo.getApplicationType(),maskedonly);
    	return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Returns the time-zero resource of one database reached through a group. Only the group id is
     * type-checked; the database id goes straight to the assembler.
     */
    @Override
    public HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(String groupId, String databaseId) {
		ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
				"databasegroup", groupId, false,this.applicationDataProvider);
    	ApplicationDatabaseResource resource=
    			databaseResourceAssembler.toTimeZeroResourceByGroup(groupId, databaseId);
    	return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Builds a single version resource with READ permission. Unlike most reads here it runs no
     * type check, and its result is typed only as BaseResourceSupport.
     */
    @Override
    public HttpEntity<BaseResourceSupport> getObjectVersion(
    		String versionId, boolean embedCopies, BaseQueryOptions queryOptions) {
    	BaseResourceSupport resource = versionResourceAssembler.toResource(
    			applicationControllerInfo.getApplicationType(),versionId,Permission.READ,embedCopies,queryOptions);
    	return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);
    }
    
    @Override
	public HttpEntity<ApplicationQueryResource> query(Map<String, Object> requestParams,
			ApplicationQueryParams queryBody,String applicationType) {
    	// Filters, sorters and embed are null here, so only the raw request parameters shape the
    	// options; the filtering comes from the query body instead.
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,null,null,null);
    	ApplicationQueryResource resource=applicationResourceQuery.query(applicationType,queryBody, queryOptions);
    	return new ResponseEntity<ApplicationQueryResource>(resource, HttpStatus.OK);
	}
    
    /**
     * The application type is the argument, not the controller info, so this endpoint works even
     * when the controller context names another type. The options carry only request parameters,
     * as in query.
     */
    @Override
	public HttpEntity<BaseResourcesSupport> search(String applicationType, String resourceType, 
			boolean maskedonly, boolean caseSensitive,Map<String, Object> requestParams,Map<String, Object> queryBody) {
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,null,null,null);
    	BaseResourcesSupport resource=applicationResourceSearch.search(applicationType, resourceType,
    			queryBody, maskedonly, caseSensitive, queryOptions);
    	return new ResponseEntity<BaseResourcesSupport>(resource, HttpStatus.OK);
	}
    
    /**
     * Builds the latest-version catalog resource for an instance home id. No application type
     * check runs before it, and the READ assertion depends on the rbac path of the built resource.
     */
    @Override
    public HttpEntity<InstanceCatalogResource> getLastestVersion(String homeId, Filters filters) {
    	InstanceCatalogResource resource = instanceResourceAssembler.toLastestVersionResource(homeId,filters);
    	// A resource whose rbac path does not allow READ fails here, after the assembler has
    	// already run.
    	authorize.assertApplication(Permission.READ, resource.getRbacPath());
    	return new ResponseEntity<InstanceCatalogResource>(resource, HttpStatus.OK);
    }
	
    /**
     * Lists the application server VMs of an instance after checking homeId with the kind
     * "instance". The READ permission and the four trailing arguments (true, false, null, null)
     * are fixed values passed unchanged to the assembler.
     */
    @Override
    public HttpEntity<AppServerVmsResource> getAppServerVms(String homeId, 
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", homeId, false,this.applicationDataProvider);
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		AppServerVmsResource resource = appServerVmsResourceAssembler.toResource(queryOptions,
				homeId,Permission.READ, true, false,null,null);
		return new ResponseEntity<AppServerVmsResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Group variant of getAppServerVms: it checks with the kind "databasegroup" and calls
     * toResourceFromGroup with the same fixed trailing arguments.
     */
    @Override
    public HttpEntity<AppServerVmsResource> getAppServerVmsFromDatabaseGroup(String groupId, 
    		Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"databasegroup", groupId, false,this.applicationDataProvider);
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	AppServerVmsResource resource = appServerVmsResourceAssembler.toResourceFromGroup(queryOptions,
				groupId,Permission.READ, true, false,null,null);
		return new ResponseEntity<AppServerVmsResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Builds a query string fragment from one request parameter. For type "sort" and requestParams
     * {sort=name} it returns "?sort=name"; if "sort" is absent or maps to null it returns "?sort".
     */
    @Override
    public String getTypeString(String type,Map<String, Object> requestParams){
    	// The cast expects a String value: a non-String value under this key throws
    	// ClassCastException, and a null map throws NullPointerException.
    	String  value=(String)requestParams.get(type);
    	// Only the single named parameter is emitted, always with a leading "?", so the result
    	// cannot be appended to a URL that already has a query string without producing a second
    	// "?".
    	return "?"+(value!=null?type+"="+value:type);
    }
    
    /**
     * Getter and setter pairs for the assemblers and query components follow, so the collaborators
     * can be replaced outside of Spring injection without changing the methods above.
     */
    public VersionResourceAssembler getVersionResourceAssembler() {
		return versionResourceAssembler;
	}

	public void setVersionResourceAssembler(
			VersionResourceAssembler versionResourceAssembler) {
		this.versionResourceAssembler = versionResourceAssembler;
	}

	public ApplicationResourceQuery getApplicationResourceQuery() {
		return applicationResourceQuery;
	}

	public void setApplicationResourceQuery(
			ApplicationResourceQuery applicationResourceQuery) {
		this.applicationResourceQuery = applicationResourceQuery;
	}

	public VersionCopyResourceAssembler getVersionCopyResourceAssembler() {
		return versionCopyResourceAssembler;
	}

	public void setVersionCopyResourceAssembler(
			VersionCopyResourceAssembler versionCopyResourceAssembler) {
		this.versionCopyResourceAssembler = versionCopyResourceAssembler;
	}

	public VersionCopysResourceAssembler getVersionCopysResourceAssembler() {
		return versionCopysResourceAssembler;
	}

	public void setVersionCopysResourceAssembler(
			VersionCopysResourceAssembler versionCopysResourceAssembler) {
		this.versionCopysResourceAssembler = versionCopysResourceAssembler;
	}

	public Authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}

	public InstancesResourceAssembler getInstancesResourceAssembler() {
		return instancesResourceAssembler;
	}

	public void setInstancesResourceAssembler(
			InstancesResourceAssembler instancesResourceAssembler) {
		this.instancesResourceAssembler = instancesResourceAssembler;
	}

	public InstanceResourceAssembler getInstanceResourceAssembler() {
		return instanceResourceAssembler;
	}

	public void setInstanceResourceAssembler(
			InstanceResourceAssembler instanceResourceAssembler) {
		this.instanceResourceAssembler = instanceResourceAssembler;
	}

	public DatabasesResourceAssembler getDatabasesResourceAssembler() {
		return databasesResourceAssembler;
	}

	public void setDatabasesResourceAssembler(
			DatabasesResourceAssembler databasesResourceAssembler) {
		this.databasesResourceAssembler = databasesResourceAssembler;
	}

	public DatabaseResourceAssembler getDatabaseResourceAssembler() {
		return databaseResourceAssembler;
	}

	public void setDatabaseResourceAssembler(
			DatabaseResourceAssembler databaseResourceAssembler) {
		this.databaseResourceAssembler = databaseResourceAssembler;
	}

	public DatabaseGroupsResourceAssembler getDatabaseGroupsResourceAssembler() {
		return databaseGroupsResourceAssembler;
	}

	public void setDatabaseGroupsResourceAssembler(
			DatabaseGroupsResourceAssembler databaseGroupsResourceAssembler) {
		this.databaseGroupsResourceAssembler = databaseGroupsResourceAssembler;
	}

	public DatabaseGroupResourceAssembler getDatabaseGroupResourceAssembler() {
		return databaseGroupResourceAssembler;
	}

	public void setDatabaseGroupResourceAssembler(
			DatabaseGroupResourceAssembler databaseGroupResourceAssembler) {
		this.databaseGroupResourceAssembler = databaseGroupResourceAssembler;
	}

	public ApplicationResourceSearch getApplicationResourceSearch() {
		return applicationResourceSearch;
	}

	public void setApplicationResourceSearch(
			ApplicationResourceSearch applicationResourceSearch) {
		this.applicationResourceSearch = applicationResourceSearch;
	}
	
	/**
	 * Exposes the controller context so other code can read the application type this instance
	 * serves; it returns null until the setter has run.
	 */
	@Override
	public ApplicationControllerInfo getApplicationControllerInfo() {
		return applicationControllerInfo;
	}

	/**
	 * Must be called before any endpoint that reads the application type. Because the bean is a
	 * prototype, setting it here affects only this instance.
	 */
	public void setApplicationControllerInfo(
			ApplicationControllerInfo applicationControllerInfo) {
		this.applicationControllerInfo = applicationControllerInfo;
	}

	/**
	 * Deletes database metadata by id through the data provider that databaseResourceAssembler
	 * holds, not through the injected applicationDataProvider field.
	 */
	@Override
	public void deleteDbMetaData(String dbId) {
		ApplicationDataProvider applicationDataProvider = databaseResourceAssembler.getApplicationDataProvider();
		applicationDataProvider.deletedb(dbId);

	}
	
	/**
	 * Session-scoped variant of deleteDbMetaData: the session id is passed through to
	 * deletedbBasedOnSession with the database id, using the same provider source.
	 */
	@Override
	public void deleteDbVersionMetaData(String dbId, String sessionId) {

		ApplicationDataProvider applicationDataProvider = databaseResourceAssembler.getApplicationDataProvider();
		applicationDataProvider.deletedbBasedOnSession(dbId, sessionId);

	}

	/**
	 * Passes filters, sorters, embed and raw parameters straight to the log backup assembler
	 * without building BaseQueryOptions, together with the given application type and copy type.
	 */
	@Override
	public HttpEntity<ApplicationLogBackupResultResources> getLogBackupResults(
			String appType, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams,String copyType) {
		ApplicationLogBackupResultResources resource = applicationLogBackupResultAssembler.getLogBackupResultResources(appType, filters, sorters, 
				embed,requestParams,copyType);
		return new ResponseEntity<ApplicationLogBackupResultResources>(resource, HttpStatus.OK);
	}
	
	/**
	 * Stores a log backup result for the given application type through the recovery provider
	 * chain of applicationDataProvider.
	 */
	@Override
	public HttpEntity<ApplicationLogBackupResultResource> addLogBackupResult(String appType,
	        ApplicationLogBackupRequest request) {
		// The request converts itself into a status object for the application type, and the
		// provider's create call stores it; any exception from either step propagates to the
		// caller.
		applicationDataProvider.getApplicationProviderRecovery().getProvider().create(request.getLogBackupStatusObj(appType));
		return null;
	}

	/**
	 * Lists database folders within an instance, optionally under a parent folder; no type check
	 * runs, and both ids are passed unchanged to the assembler.
	 */
	@Override
	public HttpEntity<DatabaseFoldersResource> getDatabaseFolders(String instanceId, String folderId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	DatabaseFoldersResource resource = databaseFoldersResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(), queryOptions,instanceId,folderId);
    	return new ResponseEntity<DatabaseFoldersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns one folder scoped to an instance, again without a type check.
	 */
	@Override
	public HttpEntity<DatabaseFolderResource> getDatabaseFolder(String instanceId, String folderId) {

    	DatabaseFolderResource resource = databaseFolderResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(),instanceId,folderId);
    	return new ResponseEntity<DatabaseFolderResource>(resource, HttpStatus.OK);
	}

	/**
	 * Single-id form of getDatabaseFolder: a null instance id is passed so the folder is resolved
	 * without an instance scope.
	 */
	@Override
	public HttpEntity<DatabaseFolderResource> getDatabaseFolder(String folderId) {
    	DatabaseFolderResource resource = databaseFolderResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(),null,folderId);
    	return new ResponseEntity<DatabaseFolderResource>(resource, HttpStatus.OK);	}
	
	/**
	 * Builds the folder-based application view for an instance and folder, using the controller's
	 * application type and the bundled query options.
	 */
	@Override
	public HttpEntity<ApplicationViewResource> getApplicationView(String instanceId, String folderId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationViewResource resource = applicationViewResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(), queryOptions,instanceId,folderId);
    	return new ResponseEntity<ApplicationViewResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Label counterpart of getApplicationView: the same argument order, but with a label id where
	 * the folder id would be.
	 */
	@Override
	public HttpEntity<LabelViewResource> getLabelView(String instanceId, String labelId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	LabelViewResource resource = labelViewResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(), queryOptions,instanceId,labelId);
    	return new ResponseEntity<LabelViewResource>(resource, HttpStatus.OK);
	}

    /**
     * Lists databases in a folder, honoring maskedonly; note the assembler expects the options
     * first, then instance, folder, application type and the flag.
     */
    @Override
    public HttpEntity<ApplicationDatabasesResource> getDatabasesByFolder(String instanceId,String folderId,boolean maskedonly,
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
      	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationDatabasesResource resource = databasesResourceAssembler.toCatalogResourceByFolder(queryOptions, 
    			instanceId,folderId,applicationControllerInfo.getApplicationType(),maskedonly);
    	return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
    }

    /**
     * Returns the versions of a folder through the folder assembler; unlike
     * getDatabaseFolderLatestVersion it runs no instance type check first.
     */
    @Override
    public HttpEntity<ApplicationVersionsResource> getDatabaseFolderVersions(String instanceId, String folderId,
    		Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
     	ApplicationVersionsResource resource = databaseFolderResourceAssembler.toVersionsResource(applicationControllerInfo.getApplicationType(),
     			instanceId, folderId, queryOptions);
    	return new ResponseEntity<ApplicationVersionsResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Checks the instance id with the kind "instance", then builds the newest version of the
     * folder; the application type is not passed to this assembler call.
     */
    @Override
    public HttpEntity<DatabaseFolderResource> getDatabaseFolderLatestVersion(String instanceId,String folderId,
    		Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", instanceId, false,this.applicationDataProvider);
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
      	DatabaseFolderResource resource = databaseFolderResourceAssembler.toLatestVersionResource(
      			instanceId,folderId,queryOptions);
    	return new ResponseEntity<DatabaseFolderResource>(resource, HttpStatus.OK);
    }

    /**
     * Lists database labels in an instance, optionally under a given label id, with the same
     * argument order as getDatabaseFolders.
     */
    @Override
	public HttpEntity<DatabaseLabelsResource> getDatabaseLabels(String instanceId, String labelId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	DatabaseLabelsResource resource = databaseLabelsResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(), queryOptions,instanceId,labelId);
    	return new ResponseEntity<DatabaseLabelsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns one label scoped to an instance, without a type check.
	 */
	@Override
	public HttpEntity<DatabaseLabelResource> getDatabaseLabel(String instanceId, String labelId) {

    	DatabaseLabelResource resource = databaseLabelResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(),instanceId,labelId);
    	return new ResponseEntity<DatabaseLabelResource>(resource, HttpStatus.OK);
	}

	/**
	 * Single-id form of getDatabaseLabel: a null instance id is passed so the label is resolved
	 * without an instance scope.
	 */
	@Override
	public HttpEntity<DatabaseLabelResource> getDatabaseLabel(String labelId) {
    	DatabaseLabelResource resource = databaseLabelResourceAssembler.toCatalogResource(
    			getApplicationControllerInfo().getApplicationType(),null,labelId);
    	return new ResponseEntity<DatabaseLabelResource>(resource, HttpStatus.OK);	
    }

    /**
     * Lists databases carrying a label, honoring maskedonly, with the same argument order as
     * getDatabasesByFolder.
     */
    @Override
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByLabel(String instanceId,String labelId,boolean maskedonly,
    		Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
    	ApplicationDatabasesResource resource = databasesResourceAssembler.toCatalogResourceByLabel(queryOptions, 
    			instanceId,labelId,applicationControllerInfo.getApplicationType(),maskedonly);
    	return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Returns the versions of a label through the label assembler; no type check runs first.
	 */
	@Override
	public HttpEntity<ApplicationVersionsResource> getDatabaseLabelVersions(String instanceId, String labelId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams) {
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
      	ApplicationVersionsResource resource = databaseLabelResourceAssembler.toVersionsResource(applicationControllerInfo.getApplicationType(),
     			instanceId, labelId, queryOptions);
    	return new ResponseEntity<ApplicationVersionsResource>(resource, HttpStatus.OK);
	}

    /**
     * Checks the instance id with the kind "instance", then builds the newest version of the label
     * without passing the application type.
     */
    @Override
	public HttpEntity<DatabaseLabelResource> getDatabaseLabelLatestVersion(String instanceId,String labelId,
    		Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
    	ApplicationUtil.checkApplicationType(this.getApplicationControllerInfo().getApplicationType(),
    			"instance", instanceId, false,this.applicationDataProvider);
     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
      	DatabaseLabelResource resource = databaseLabelResourceAssembler.toLatestVersionResource(
      			instanceId,labelId,queryOptions);
    	return new ResponseEntity<DatabaseLabelResource>(resource, HttpStatus.OK);
    }

    /**
     * Returns a storage class by id using the latest-version call of the storage class assembler;
     * the controller's application type is not involved.
     */
    @Override
	public HttpEntity<StorageClassResource> getStorageClass(String storageClassId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
      	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
      	StorageClassResource resource = storageClassResourceAssembler.toLatestVersionResource(
    			storageClassId,queryOptions);
    	return new ResponseEntity<StorageClassResource>(resource, HttpStatus.OK);
	}
	
    /**
     * Lists the storage classes for an instance under the controller's application type, with no
     * type check on the instance id.
     */
    @Override
	public HttpEntity<StorageClassesResource> getStorageClasses(String instanceId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
 	     	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
 	     	StorageClassesResource resource = storageClassesResourceAssembler.toCatalogResource(applicationControllerInfo.getApplicationType(),
 	     			queryOptions,instanceId);
		return new ResponseEntity<StorageClassesResource>(resource, HttpStatus.OK);
	} 

	/**
	 * Asks the log backup assembler whether log backups are available for the given application
	 * and resource type, passing the raw parameters and the request body unchanged, and wraps the
	 * answer with status 200.
	 */
	@Override
	public HttpEntity<ApplicationLogBackupAvailabilityResource> getLogBackupAvailability(
			String appType, String resourceType, Map<String, Object> requestParams,
			ApplicationLogBackupAvailabilityRequest logBackupRequest) {
		ApplicationLogBackupAvailabilityResource resource = applicationLogBackupResultAssembler.getLogBackupAvailabilityResource(appType,
				resourceType, requestParams,logBackupRequest);
		return new ResponseEntity<ApplicationLogBackupAvailabilityResource>(resource, HttpStatus.OK);
	}

    
	
}
