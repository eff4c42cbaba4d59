/*
 * Declares how HTTP responses for application catalog data are produced: instances, databases,
 * database groups, folders, labels, views, storage classes, versions, log backups, queries and
 * searches, plus deletion of database metadata. List-style methods take Filters, Sorters, Embed
 * and the raw request parameter map, and several take flags that select old versions, versions or
 * logs. All but four methods return an HttpEntity: the two deletions return nothing, getTypeString
 * returns a String and getApplicationControllerInfo returns controller info. The default methods
 * at the end map other argument lists and names onto the abstract methods, so an implementation
 * writes only the abstract ones and both call forms reach the same code.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupAvailabilityRequest;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupAvailabilityResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupRequest;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupResultResource;
import com.seldevel.ecx.api.application.resource.ApplicationLogBackupResultResources;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.resource.InstanceCatalogResource;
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
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import org.springframework.http.HttpEntity;

public interface HttpResponseCatalogProvider {

    ApplicationControllerInfo getApplicationControllerInfo();

    HttpEntity<ApplicationResource> getApplication(String id);

    HttpEntity<ApplicationInstancesResource> getApplicationInstances(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<InstanceResource> getApplicationInstance(String instanceId);

    /**
     * There are two getDatabases overloads: this one is scoped to an instance and takes an
     * isOldVersion flag, and the one further down takes neither.
     */
    HttpEntity<ApplicationDatabasesResource> getDatabases(String instanceId, boolean isOldVersion, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabaseResource> getDatabase(String instanceId, String databaseId);

    HttpEntity<ApplicationDatabaseResource> getDatabase(String databaseId);

    /**
     * The three flags sit between the ids and the query parts; the seven-argument default below
     * fixes needVersion and needLog to false.
     */
    HttpEntity<ApplicationVersionsResource> getDatabaseVersions(String instanceId, String databaseId, boolean isOldVersion, boolean needVersion, boolean needLog, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    /**
     * Takes one flag, needLog, and neither the isOldVersion nor the needVersion flag that
     * getDatabaseVersions takes.
     */
    HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(String instanceId, String databaseId, boolean needLog, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<DatabaseGroupsResource> getDatabaseGroups(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<DatabaseGroupResource> getDatabaseGroup(String groupId);

    HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(String groupId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(String groupId, boolean isOldVersion, Filters filters, Sorters sorters,Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(String groupId, String databaseId);

    /**
     * Query parts come in as one BaseQueryOptions rather than as separate arguments. The
     * one-argument default supplies one with every part null, so implementations must accept null
     * parts.
     */
    HttpEntity<BaseResourceSupport> getObjectVersion(String id, boolean isOldVersion, BaseQueryOptions queryOptions);

    /**
     * The origin value comes last here; the default below takes it first and reorders.
     */
    HttpEntity<ApplicationQueryResource> query(Map<String, Object> requestParams, ApplicationQueryParams params, String from);

    /**
     * Filters arrive here as a raw map, unlike the Filters type taken by the list methods.
     */
    HttpEntity<BaseResourcesSupport> search(String instanceId, String groupId, boolean isRecovery, boolean isLog, Map<String, Object> requestParams, Map<String, Object> filters);

    HttpEntity<ApplicationVersionsResource> getInstanceVersions(String instanceId, BaseQueryOptions queryOptions);

    /**
     * The one-argument default passes null filters, so implementations must handle null.
     */
    HttpEntity<InstanceCatalogResource> getLastestVersion(String instanceId, Filters filters);

    HttpEntity<ApplicationDatabasesResource> getDatabases(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<AppServerVmsResource> getAppServerVms(String instanceId, Filters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams);

    String getTypeString(String instanceId, Map<String, Object> requestParams);

    HttpEntity<AppServerVmsResource> getAppServerVmsFromDatabaseGroup(String groupId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationLogBackupResultResources> getLogBackupResults(String instanceId, Filters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams, String logBackupId);

    HttpEntity<ApplicationLogBackupResultResource> addLogBackupResult(String instanceId, ApplicationLogBackupRequest appBackupTaskRequest);

    /**
     * Returns nothing, so a failure can reach the caller only as an exception.
     */
    void deleteDbMetaData(String dbId);

    void deleteDbVersionMetaData(String dbId, String versionId);

    HttpEntity<DatabaseFoldersResource> getDatabaseFolders(String instanceId, String filesGroupId, Filters filters, Sorters sorters,
                                                           Embed embed, Map<String, Object> requestParams);

    HttpEntity<DatabaseFolderResource> getDatabaseFolder(String instanceId, String folderId);

    HttpEntity<DatabaseFolderResource> getDatabaseFolder(String folderId);
    
    HttpEntity<ApplicationVersionsResource> getDatabaseFolderVersions(String instanceId, String fileId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);
   
    HttpEntity<DatabaseFolderResource> getDatabaseFolderLatestVersion(String instanceId, String fileId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationViewResource> getApplicationView(String instanceId, String viewId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);
    
    HttpEntity<LabelViewResource> getLabelView(String instanceId, String viewId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);

	HttpEntity<ApplicationDatabasesResource> getDatabasesByFolder(String instanceId, String fileId,
			boolean isOldVersion, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<DatabaseLabelsResource> getDatabaseLabels(String instanceId, String dbId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<DatabaseLabelResource> getDatabaseLabel(String instanceId, String labelId);

	HttpEntity<DatabaseLabelResource> getDatabaseLabel(String labelId);

	HttpEntity<ApplicationVersionsResource> getDatabaseLabelVersions(String instanceId, String labelId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);

	HttpEntity<DatabaseLabelResource> getDatabaseLabelLatestVersion(String instanceId, String labelId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<ApplicationDatabasesResource> getDatabasesByLabel(String instanceId, String labelId,
			boolean isOldVersion, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);
	
	HttpEntity<StorageClassResource> getStorageClass(String storageClassId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<StorageClassesResource> getStorageClasses(
			String applicationInstance, Filters filters, Sorters sorters,
			Embed embed, Map<String, Object> requestParams);

	HttpEntity<ApplicationLogBackupAvailabilityResource> getLogBackupAvailability(String objectType, String objectName, Map<String, Object> requestParams, ApplicationLogBackupAvailabilityRequest logBackupAvailabilityRequest);


    /*
     * The forms that the per-type catalog controllers (004-007) call: the older names of the
     * instance list and single instance lookups, and the version lookups without the options that
     * came later.
     */
    default HttpEntity<ApplicationInstancesResource> getApplications(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
        // Forwards unchanged, so overriding getApplicationInstances changes what both names
        // return.
        return getApplicationInstances(filters, sorters, embed, requestParams);
    }

    /**
     * Overloads the four-argument list method by arity: a call with one String resolves here and
     * becomes a single-instance lookup.
     */
    default HttpEntity<InstanceResource> getApplicationInstances(String instanceId) {
        return getApplicationInstance(instanceId);
    }

    default HttpEntity<ApplicationVersionsResource> getDatabaseVersions(String instanceId, String databaseId, boolean maskedonly, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
        // The boolean goes into the isOldVersion position, and needVersion and needLog are fixed
        // to false. The nine-argument abstract method is still chosen whenever all nine arguments
        // are given.
        return getDatabaseVersions(instanceId, databaseId, maskedonly, false, false, filters, sorters, embed, requestParams);
    }

    default HttpEntity<ApplicationDatabaseResource> getDatabaseLatestVersion(String instanceId, String databaseId, boolean maskedonly, boolean noThreat, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
        // Only the first of the two flags is passed on; it lands in the needLog position of the
        // seven-argument abstract method.
        return getDatabaseLatestVersion(instanceId, databaseId, maskedonly, filters, sorters, embed, requestParams);
    }

    default HttpEntity<BaseResourceSupport> getObjectVersion(String id) {
        // isOldVersion is false, and the BaseQueryOptions carries no request parameters, filters,
        // sorters or embed.
        return getObjectVersion(id, false, new BaseQueryOptions(null, null, null, null));
    }

    default HttpEntity<ApplicationQueryResource> query(String from, Map<String, Object> requestParams, ApplicationQueryParams params) {
        // Same arguments in a different order. The String comes first here and last in the
        // abstract form, so a call with three literal nulls matches both and does not compile.
        return query(requestParams, params, from);
    }

    default HttpEntity<ApplicationVersionsResource> getInstanceVersions(String instanceId, Map<String, Object> requestParams) {
        // Uses the one-argument BaseQueryOptions constructor, so no separate filters, sorters or
        // embed are supplied.
        return getInstanceVersions(instanceId, new BaseQueryOptions(requestParams));
    }

    default HttpEntity<InstanceCatalogResource> getLastestVersion(String instanceId) {
        return getLastestVersion(instanceId, null);
    }
}
