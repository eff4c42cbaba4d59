/*
 * Declares how HTTP responses for application objects are produced: instances, databases, database
 * groups, folders, labels, application and label views, storage classes and application server
 * VMs, plus the associated options of instances, databases and groups. Unlike
 * HttpResponseCatalogProvider, the single-object lookups here take the raw request parameter map
 * and no version flags, and the provider also hands out its ApplicationResourceAssembler. The
 * default methods at the end drop the map by passing null and keep the older instance-list names,
 * each forwarding to one abstract method, so implementations must accept a null map.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.resource.AppServerVmsResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationDatabasesResource;
import com.seldevel.ecx.api.application.resource.ApplicationInstancesResource;
import com.seldevel.ecx.api.application.resource.ApplicationResource;
import com.seldevel.ecx.api.application.resource.ApplicationResourceAssembler;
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
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;

import java.util.Map;

import org.springframework.http.HttpEntity;

public interface HttpResponseProvider {
    ApplicationControllerInfo getApplicationControllerInfo();

    HttpEntity<ApplicationResource> getApplication(String id, Map<String, Object> requestParams);

    /**
     * Exposes the assembler itself, so a caller can build an ApplicationResource without going
     * through an HTTP entity.
     */
    ApplicationResourceAssembler getApplicationResourceAssembler();

    HttpEntity<ApplicationInstancesResource> getApplicationInstances(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<InstanceResource> getApplicationInstance(String instanceId, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabasesResource> getDatabases(String instanceId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabaseResource> getDatabase(String instanceId, String databaseId, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabaseResource> getDatabase(String databaseId, Map<String, Object> requestParams);

    HttpEntity<DatabaseGroupsResource> getDatabaseGroups(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<DatabaseGroupResource> getDatabaseGroup(String groupId, Map<String, Object> requestParams);

    HttpEntity<ApplicationInstancesResource> getDatabaseGroupInstance(String groupId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabasesResource> getDatabasesByGroup(String groupId, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

    HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(String groupId, String databaseId, Map<String, Object> requestParams);

    HttpEntity<AppServerVmsResource> getAppServerVms(String instanceId, Filters filters, Sorters sorters, Embed embed,
			Map<String, Object> requestParams);

    HttpEntity<AppServerVmsResource> getAppServerVmsFromDatabaseGroup(String groupId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams);

    /**
     * The options lookups take a type string with the id and return an AssociatedOptionsResource
     * rather than a domain resource.
     */
    HttpEntity<AssociatedOptionsResource> getOptionsForInstance(String type, String id);

    /**
     * Unlike the instance and group forms, the database form also takes an application instance
     * id.
     */
    HttpEntity<AssociatedOptionsResource> getOptionsForDatabase(String type, String id, String appInstanceId);

    HttpEntity<AssociatedOptionsResource> getOptionsForDatabaseGroup(String type, String id);

    HttpEntity<DatabaseFoldersResource> getDatabaseFolders(String instanceId, String filesGroupId, Filters filters, Sorters sorters,
                                                           Embed embed, Map<String, Object> requestParams);

    HttpEntity<DatabaseFolderResource> getDatabaseFolder(String instanceId, String fileId, Map<String, Object> requestParams);

    HttpEntity<DatabaseFolderResource> getDatabaseFolder(String fileId, Map<String, Object> requestParams);
    
    HttpEntity<ApplicationViewResource> getApplicationView(String instanceId, String viewId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);
    
    HttpEntity<LabelViewResource> getLabelView(String instanceId, String viewId, Filters filters, Sorters sorters,
            Embed embed, Map<String, Object> requestParams);

	HttpEntity<ApplicationDatabasesResource> getDatabasesByFolder(String instanceId, String fileId, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<DatabaseLabelsResource> getDatabaseLabels(String instanceId, String dbId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<DatabaseLabelResource> getDatabaseLabel(String instanceId, String labelId, Map<String, Object> requestParams);

	HttpEntity<DatabaseLabelResource> getDatabaseLabel(String labelId, Map<String, Object> requestParams);

	HttpEntity<ApplicationDatabasesResource> getDatabasesByLabel(String instanceId, String labelId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	/**
	 * This method has no counterpart in HttpResponseCatalogProvider.
	 */
	HttpEntity<DatabaseFoldersResource> getFoldersByLabel(String instanceId, String labelId,
			Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams);

	HttpEntity<StorageClassesResource> getStorageClasses(String applicationInstance, Filters filters, Sorters sorters,
			Embed embed, Map<String, Object> requestParams);
	
	/**
	 * Takes only the id and the parameter map, while the form in HttpResponseCatalogProvider also
	 * takes filters, sorters and embed.
	 */
	HttpEntity<StorageClassResource> getStorageClass(String storageClassId,
			Map<String, Object> requestParams);

	/*
	 * The forms that the per-type controllers (004-007) call: without request parameters, and the
	 * older names of the instance list and single instance lookups.
	 */
	default HttpEntity<ApplicationResource> getApplication(String parentUrl) {
		// The single argument, named parentUrl, becomes the id argument of the two-argument form,
		// and the map is null.
		return getApplication(parentUrl, null);
	}

	default HttpEntity<ApplicationInstancesResource> getApplications(Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {
		// Forwards unchanged from the older name.
		return getApplicationInstances(filters, sorters, embed, requestParams);
	}

	/**
	 * Overloads the four-argument list method by arity: one String resolves here and becomes a
	 * single-instance lookup with a null map.
	 */
	default HttpEntity<InstanceResource> getApplicationInstances(String instanceId) {
		return getApplicationInstance(instanceId, null);
	}

	default HttpEntity<ApplicationDatabaseResource> getDatabase(String instanceId, String databaseId) {
		// Resolves to the three-argument form, so the two Strings keep their instance and database
		// meaning.
		return getDatabase(instanceId, databaseId, null);
	}

	default HttpEntity<ApplicationDatabaseResource> getDatabase(String databaseId) {
		// The cast picks getDatabase(String, Map). A bare null would fit both that method and the
		// two-String default above, and the call would fail to compile as ambiguous.
		return getDatabase(databaseId, (Map<String, Object>) null);
	}

	default HttpEntity<DatabaseGroupResource> getDatabaseGroup(String groupId) {
		// No cast is needed here, because the only two-argument getDatabaseGroup takes a Map.
		return getDatabaseGroup(groupId, null);
	}

	default HttpEntity<ApplicationDatabaseResource> getDatabaseByGroup(String groupId, String databaseId) {
		// Forwards to the three-argument form with a null map.
		return getDatabaseByGroup(groupId, databaseId, null);
	}
}
