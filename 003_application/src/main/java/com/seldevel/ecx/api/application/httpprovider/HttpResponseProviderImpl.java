/*
 * Serves read-only application API lookups by checking ids, handing work to injected resource
 * assemblers and wrapping each result in a 200 OK ResponseEntity. Many methods first run
 * ApplicationUtil.checkApplicationType on the incoming id with a kind such as instance, database
 * or databasegroup. List methods then bundle request params, filters, sorters and embed into
 * BaseQueryOptions, while single-item methods pull a catalog-related string from the request map,
 * and the assembler builds the resource. The shared state is applicationControllerInfo, which is
 * not injected and must be set through its setter before any request, because most methods read
 * the application type from it. No non-OK status is built here: failures leave as exceptions, and
 * two single-database lookups also assert READ on the assembled resource's RBAC path.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.AppServerVmsResourceAssembler;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationResourceAssembler;
import com.seldevel.ecx.api.application.resource.DatabaseResourceAssembler;
import com.seldevel.ecx.api.application.resource.DatabasesResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.InstanceResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstancesResourceAssembler;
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
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * This component is responsible for providing the data that needs to be returned to the API container. It also
 * assigns currently fixed permissions for the operations.
 */
@Component
@Scope("prototype")
public class HttpResponseProviderImpl implements HttpResponseProvider {

	/**
	 * Each assembler is field-injected and builds one resource type from ids, query options and
	 * the application type; only some of them also have setters further down.
	 */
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
	 * Used only by the instance-less getDatabase and by getDatabaseByGroup, which both assert READ
	 * on the assembled resource's RBAC path.
	 */
	@Autowired
	private Authorize authorize;
	/**
	 * Passed to every ApplicationUtil.checkApplicationType call and not used for anything else in
	 * this class.
	 */
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	/**
	 * Not autowired, so it stays null until setApplicationControllerInfo is called; any request
	 * method that then reads its application type throws NullPointerException. With prototype
	 * scope each holder of this bean sets its own info without affecting other instances.
	 */
	private ApplicationControllerInfo applicationControllerInfo;
	@Autowired
    private RestApiUtils restApiUtils;

	@Autowired
    private LogBackupHelper logBackupHelper;

	private static final Logger logger = LoggerFactory.getLogger(HttpResponseProviderImpl.class);
	@Autowired
	private DatabaseFoldersResourceAssembler databaseFoldersResourceAssembler;
	@Autowired
	private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;
	@Autowired
	private DatabaseLabelsResourceAssembler databaseLabelsResourceAssembler;
	@Autowired
	private DatabaseLabelResourceAssembler databaseLabelResourceAssembler;
	@Autowired
	private StorageClassesResourceAssembler storageClassesResourceAssembler;
	@Autowired
	private StorageClassResourceAssembler storageClassResourceAssembler;
	@Autowired
	private ApplicationViewResourceAssembler applicationViewResourceAssembler;
	@Autowired
	private LabelViewResourceAssembler labelViewResourceAssembler;

	/**
	 * Builds the top-level application resource for parentUrl. It runs no type check and passes
	 * the whole controller info rather than its type, so this method does not itself dereference
	 * the info.
	 */
	@Override
	public HttpEntity<ApplicationResource> getApplication(String parentUrl, Map<String, Object> requestParams) {

		// The catalog-related parameter is extracted once and handed to the assembler as a plain
		// string; every single-item lookup in this class that takes a request map follows the same
		// pattern.
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		ApplicationResource resource = applicationResourceAssembler.toResource(parentUrl, getApplicationControllerInfo(), fromParam);
		return new ResponseEntity<ApplicationResource>(resource, HttpStatus.OK);

	}

	/**
	 * Returns all instances of the application.
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @return
	 */
	@Override
	public HttpEntity<ApplicationInstancesResource> getApplicationInstances(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		// Raw request parameters travel together with the parsed filters, sorters and embed, so
		// the assembler receives the whole query state as one object.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// READ is fixed here rather than taken from the caller, and the assembler receives the
		// full controller info instead of just the type string.
		ApplicationInstancesResource resource = instancesResourceAssembler.toResource(queryOptions, Permission.READ, getApplicationControllerInfo());

		return new ResponseEntity<ApplicationInstancesResource>(resource, HttpStatus.OK);

	}


	/**
	 * Returns detailed information on one instance - identified by its _id.
	 */
	@Override
	public HttpEntity<InstanceResource> getApplicationInstance(String instanceId, Map<String, Object> requestParams) {

		// The type check runs before any assembler call, with kind "instance" and the trailing
		// true flag; if it throws, no resource is built and no response is returned.
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "instance", instanceId, true, applicationDataProvider);

		// sql depends only on the application type: "SQL" or "sql" gives true, any other type
		// string gives false, and a null type would throw NullPointerException on the
		// equalsIgnoreCase call.
		boolean sql = false;

		if (getApplicationControllerInfo().getApplicationType().equalsIgnoreCase("SQL")) {
			sql = true;
		}

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		// Both the derived sql flag and the full controller info reach the assembler alongside the
		// instance id and catalog parameter.
		InstanceResource resource = instanceResourceAssembler.toResource(instanceId, sql, getApplicationControllerInfo(), fromParam);

        return new ResponseEntity<InstanceResource>(resource, HttpStatus.OK);

	}

	/**
	 * Returns the databases of an instance, requested with read permission.
	 */
	@Override
	public HttpEntity<ApplicationDatabasesResource> getDatabases(String instanceId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		// Same instance-kind type check as getApplicationInstance, done before the query options
		// are built.
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "instance", instanceId, true, applicationDataProvider);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// Unlike getApplicationInstances, this assembler takes only the type string, not the whole
		// controller info, and the instance id scopes the list.
		ApplicationDatabasesResource resource = databasesResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), queryOptions, instanceId, Permission.READ);

		return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);

	}

	/**
	 * Get specific database in instance.
	 * @param instanceId
	 * @param databaseId
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<ApplicationDatabaseResource> getDatabase(String instanceId, String databaseId, Map<String, Object> requestParams) {

		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "instance", instanceId, true, applicationDataProvider);

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		// No permission assertion follows in this overload, unlike the instance-less getDatabase;
		// the instance id goes straight to the assembler.
		ApplicationDatabaseResource resource = databaseResourceAssembler.toResource(instanceId, databaseId, fromParam);


        return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);

	}

	/**
	 * Get specific database.
	 * Will return not authorized in case user does not have rights to database.
	 * @param databaseId
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<ApplicationDatabaseResource> getDatabase(String databaseId, Map<String, Object> requestParams) {

		// Checks kind "database" against databaseId itself, because this overload has no instance
		// id to check.
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "database", databaseId, true, applicationDataProvider);

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		// When using this method there is no instanceId.
		ApplicationDatabaseResource resource = databaseResourceAssembler.toResource(null, databaseId, fromParam);

		// Check if we can access the database - throws a "Not Authorized" if not
		authorize.assertApplication(Permission.READ, resource.getRbacPath());

        // Reached only when assertApplication returns normally; the assembler call must come first
        // because the RBAC path is read from the built resource.
        return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);

	}

	/**
	 * Lists database groups with no type check, since there is no id to validate; the type string
	 * is still passed to the assembler with the query options.
	 */
	@Override
	public HttpEntity<DatabaseGroupsResource> getDatabaseGroups(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		DatabaseGroupsResource resource = databaseGroupsResourceAssembler.toResource(queryOptions, getApplicationControllerInfo().getApplicationType());

		return new ResponseEntity<DatabaseGroupsResource>(resource, HttpStatus.OK);

	}

	/**
	 * Get the database group with a certain id
	 * @param groupId
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<DatabaseGroupResource> getDatabaseGroup(String groupId, Map<String, Object> requestParams) {
		// Group lookups validate groupId with kind "databasegroup"; every group-based method below
		// uses the same check before assembling.
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "databasegroup", groupId, true, applicationDataProvider);

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		// The group assembler takes the group id, the type string and the catalog parameter, in
		// that order.
		DatabaseGroupResource resource = databaseGroupResourceAssembler.toResource(groupId, getApplicationControllerInfo().getApplicationType(), fromParam);

		return new ResponseEntity<DatabaseGroupResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get the instance that contain databases that are part of a database
	 * group.
	 * @param groupId
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(String groupId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "databasegroup", groupId, true, applicationDataProvider);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// This toResource overload is chosen by its leading groupId argument and, unlike the
		// listing in getApplicationInstances, passes no permission.
		ApplicationInstancesResource resource = instancesResourceAssembler.toResource(groupId, queryOptions, getApplicationControllerInfo());

		return new ResponseEntity<ApplicationInstancesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get an application databases resource by the group they are a part of
	 * @param groupId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(String groupId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "databasegroup", groupId, true, applicationDataProvider);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// Reads the type from the field instead of the getter; both return the same object, so
		// behaviour matches the other methods.
		ApplicationDatabasesResource resource = databasesResourceAssembler.toResourceByGroup(queryOptions, groupId, applicationControllerInfo.getApplicationType(), Permission.READ);

		return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Fetches one database within a group: the group id is type-checked, the database is assembled
	 * by group, then READ is asserted on its RBAC path before the 200 response.
	 */
	@Override
	public HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(String groupId, String databaseId, Map<String, Object> requestParams) {
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "databasegroup", groupId, true, applicationDataProvider);

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		ApplicationDatabaseResource resource = databaseResourceAssembler.toResourceByGroup(groupId, databaseId, fromParam);

		// Check if we can access the database - throws a "Not Authorized" if not
		authorize.assertApplication(Permission.READ, resource.getRbacPath());

		return new ResponseEntity<ApplicationDatabaseResource>(resource, HttpStatus.OK);
	}

	/**
	 * Get the list of VMs that can be used to host the application
	 * @param homeId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<AppServerVmsResource> getAppServerVms(String homeId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
		// homeId is checked with kind "instance", the same kind used for instance ids in the other
		// instance-based methods.
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "instance", homeId, true, applicationDataProvider);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// READ is fixed; the two false flags and the two nulls are passed as they stand, and the
		// group-based variant below passes identical values.
		AppServerVmsResource resource = appServerVmsResourceAssembler.toResource(queryOptions, homeId, Permission.READ, false, false, null, null);

		return new ResponseEntity<AppServerVmsResource>(resource, HttpStatus.OK);

	}

	/**
	 * Get the list of VMs that can be used to host the application from a database group
	 * @param groupId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return
	 */
	@Override
	public HttpEntity<AppServerVmsResource> getAppServerVmsFromDatabaseGroup(String groupId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
		// Mirrors getAppServerVms but starts from a group id, checked as kind "databasegroup", and
		// calls toResourceFromGroup with the same trailing arguments.
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "databasegroup", groupId, true, applicationDataProvider);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		AppServerVmsResource resource = appServerVmsResourceAssembler.toResourceFromGroup(queryOptions, groupId, Permission.READ, false, false, null, null);

		return new ResponseEntity<AppServerVmsResource>(resource, HttpStatus.OK);
	}

	@Override
	public ApplicationResourceAssembler getApplicationResourceAssembler() {
		return applicationResourceAssembler;
	}


	public void setApplicationResourceAssembler(ApplicationResourceAssembler applicationResourceAssembler) {
		this.applicationResourceAssembler = applicationResourceAssembler;
	}


	public InstancesResourceAssembler getInstancesResourceAssembler() {
		return instancesResourceAssembler;
	}


	public void setInstancesResourceAssembler(InstancesResourceAssembler instancesResourceAssembler) {
		this.instancesResourceAssembler = instancesResourceAssembler;
	}


	public InstanceResourceAssembler getInstanceResourceAssembler() {
		return instanceResourceAssembler;
	}


	public void setInstanceResourceAssembler(InstanceResourceAssembler instanceResourceAssembler) {
		this.instanceResourceAssembler = instanceResourceAssembler;
	}


	public DatabasesResourceAssembler getDatabasesResourceAssembler() {
		return databasesResourceAssembler;
	}


	public void setDatabasesResourceAssembler(DatabasesResourceAssembler databasesResourceAssembler) {
		this.databasesResourceAssembler = databasesResourceAssembler;
	}


	public DatabaseResourceAssembler getDatabaseResourceAssembler() {
		return databaseResourceAssembler;
	}


	public void setDatabaseResourceAssembler(DatabaseResourceAssembler databaseResourceAssembler) {
		this.databaseResourceAssembler = databaseResourceAssembler;
	}


	public DatabaseGroupsResourceAssembler getDatabaseGroupsResourceAssembler() {
		return databaseGroupsResourceAssembler;
	}


	public void setDatabaseGroupsResourceAssembler(DatabaseGroupsResourceAssembler databaseGroupsResourceAssembler) {
		this.databaseGroupsResourceAssembler = databaseGroupsResourceAssembler;
	}

	public DatabaseGroupResourceAssembler getDatabaseGroupResourceAssembler() {
		return databaseGroupResourceAssembler;
	}


	public void setDatabaseGroupResourceAssembler(DatabaseGroupResourceAssembler databaseGroupResourceAssembler) {
		this.databaseGroupResourceAssembler = databaseGroupResourceAssembler;
	}


	public Authorize getAuthorize() {
		return authorize;
	}


	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}


	@Override
	public ApplicationControllerInfo getApplicationControllerInfo() {
		return applicationControllerInfo;
	}


	/**
	 * Must be called before any request method; it replaces the info for this instance only, and
	 * later calls see the new application type immediately.
	 */
	public void setApplicationControllerInfo(ApplicationControllerInfo applicationControllerInfo) {
		this.applicationControllerInfo = applicationControllerInfo;
	}

	/**
	 * Option lookups take fromParam directly instead of the request map, so the caller must
	 * already have extracted it; the instance id is type-checked first.
	 */
	@Override
	public HttpEntity<AssociatedOptionsResource> getOptionsForInstance(String instanceId, String fromParam) {
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "instance", instanceId, true, applicationDataProvider);

		AssociatedOptionsResource resource = instanceResourceAssembler.getInstanceOptionsResource(instanceId, applicationControllerInfo.getApplicationType(), fromParam);

		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Type-checks only the instance id, not databaseId, before the assembler builds the options
	 * from both ids, the type and fromParam.
	 */
	@Override
	public HttpEntity<AssociatedOptionsResource> getOptionsForDatabase(String instanceId, String databaseId, String fromParam) {
		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "instance", instanceId, true, applicationDataProvider);

		AssociatedOptionsResource resource = databaseResourceAssembler.getDatabseOptionsResource(instanceId, databaseId, applicationControllerInfo.getApplicationType(), fromParam);

		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Group options are checked as kind "databasegroup" and built by the single-group assembler,
	 * then returned unchanged with 200.
	 */
	@Override
	public HttpEntity<AssociatedOptionsResource> getOptionsForDatabaseGroup(String groupId, String fromParam) {

		ApplicationUtil.checkApplicationType(getApplicationControllerInfo().getApplicationType(), "databasegroup", groupId, true, applicationDataProvider);

		AssociatedOptionsResource resource = databaseGroupResourceAssembler.getDatabseOptionsResource(groupId, applicationControllerInfo.getApplicationType(), fromParam);

		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * From here to the end of the class no method calls checkApplicationType; folder, label, view
	 * and storage-class requests go straight to their assemblers.
	 */
	@Override
	public HttpEntity<DatabaseFoldersResource> getDatabaseFolders(String instanceId, String folderId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// The folder assembler receives the type string first, then the query options, instance id
		// and folder id.
		DatabaseFoldersResource resource = databaseFoldersResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), queryOptions, instanceId, folderId);

		return new ResponseEntity<DatabaseFoldersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Single folder within an instance; fromParam comes from the request map as in the other
	 * single-item lookups.
	 */
	@Override
	public HttpEntity<DatabaseFolderResource> getDatabaseFolder(String instanceId, String folderId, Map<String, Object> requestParams) {

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		DatabaseFolderResource resource = databaseFolderResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), instanceId, folderId, fromParam);

		return new ResponseEntity<DatabaseFolderResource>(resource, HttpStatus.OK);

	}

	/**
	 * Instance-less overload that passes null for the instance id and, unlike the instance-less
	 * getDatabase, asserts no permission afterward.
	 */
	@Override
	public HttpEntity<DatabaseFolderResource> getDatabaseFolder(String folderId, Map<String, Object> requestParams) {

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		// When using this method there is no instanceId.
		DatabaseFolderResource resource = databaseFolderResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), null, folderId, fromParam);

        return new ResponseEntity<DatabaseFolderResource>(resource, HttpStatus.OK);
	}

	/**
	 * Builds a combined view keyed by instance and folder; both ids go to the assembler unchecked,
	 * after the type and query options.
	 */
	@Override
	public HttpEntity<ApplicationViewResource> getApplicationView(String instanceId, String folderId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		ApplicationViewResource resource = applicationViewResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), queryOptions, instanceId, folderId);

		return new ResponseEntity<ApplicationViewResource>(resource, HttpStatus.OK);
	}

	/**
	 * Label counterpart of getApplicationView, with the same argument order and labelId in the
	 * folder id's place.
	 */
	@Override
	public HttpEntity<LabelViewResource> getLabelView(String instanceId, String labelId, Filters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		LabelViewResource resource = labelViewResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), queryOptions, instanceId, labelId);

		return new ResponseEntity<LabelViewResource>(resource, HttpStatus.OK);
	}

	/**
	 * Databases inside a folder, requested with fixed READ; the type is read from the field
	 * directly, so a null info throws NullPointerException at this point.
	 */
	@Override
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByFolder(String instanceId, String folderId, Filters filters, Sorters sorters,
			Embed embed, Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		ApplicationDatabasesResource resource = databasesResourceAssembler.toResourceByFolder(queryOptions, instanceId, folderId, applicationControllerInfo.getApplicationType(), Permission.READ);

		return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
	}

    /**
     * Label listings pass instanceId and labelId after the query options, matching the argument
     * order of getDatabaseFolders.
     */
    @Override
    public HttpEntity<DatabaseLabelsResource> getDatabaseLabels(String instanceId, String labelId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams) {

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

        DatabaseLabelsResource resource = databaseLabelsResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), queryOptions, instanceId, labelId);

        return new ResponseEntity<DatabaseLabelsResource>(resource, HttpStatus.OK);
    }

    @Override
    public HttpEntity<DatabaseLabelResource> getDatabaseLabel(String instanceId, String labelId, Map<String, Object> requestParams) {

        String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

        DatabaseLabelResource resource = databaseLabelResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), instanceId, labelId, fromParam);

        return new ResponseEntity<DatabaseLabelResource>(resource, HttpStatus.OK);

    }

    /**
     * Instance-less label lookup that passes null as the instance id, as the folder overload does.
     */
    @Override
    public HttpEntity<DatabaseLabelResource> getDatabaseLabel(String labelId, Map<String, Object> requestParams) {

        String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

        // When using this method there is no instanceId.
        DatabaseLabelResource resource = databaseLabelResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), null, labelId, fromParam);

        return new ResponseEntity<DatabaseLabelResource>(resource, HttpStatus.OK);
    }

	/**
	 * Works like getDatabasesByFolder but scoped by label, also with fixed READ and a direct field
	 * read of the type.
	 */
	@Override
	public HttpEntity<ApplicationDatabasesResource> getDatabasesByLabel(String instanceId, String labelId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		ApplicationDatabasesResource resource = databasesResourceAssembler.toResourceByLabel(queryOptions, instanceId, labelId, applicationControllerInfo.getApplicationType(), Permission.READ);

		return new ResponseEntity<ApplicationDatabasesResource>(resource, HttpStatus.OK);
	}


	@Override
	public HttpEntity<DatabaseFoldersResource> getFoldersByLabel(String instanceId, String labelId, Filters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams) {
		// The query options carry the Filters returned by ApplicationUtil.getLabelFilters for the
		// caller's filters and labelId, not the caller's filters themselves.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, ApplicationUtil.getLabelFilters(filters, labelId), sorters, embed);

		// Reuses the folder-listing assembler with a null folder id, so labelId reaches it only
		// through the query options.
		DatabaseFoldersResource resource = databaseFoldersResourceAssembler.toResource(applicationControllerInfo.getApplicationType(), queryOptions, instanceId, null);

		return new ResponseEntity<DatabaseFoldersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Storage classes are listed per instance; only the type, the query options and instanceId are
	 * passed to the assembler.
	 */
	@Override
	public HttpEntity<StorageClassesResource> getStorageClasses(String instanceId, Filters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		StorageClassesResource resource = storageClassesResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), queryOptions, instanceId);

		return new ResponseEntity<StorageClassesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Looks up one storage class by its id and the catalog parameter alone, with no instance id
	 * and no type check.
	 */
	@Override
	public HttpEntity<StorageClassResource> getStorageClass(String storageClassId, Map<String, Object> requestParams) {

		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);

		StorageClassResource resource = storageClassResourceAssembler.toResource(getApplicationControllerInfo().getApplicationType(), storageClassId, fromParam);

		return new ResponseEntity<StorageClassResource>(resource, HttpStatus.OK);

	}

}
