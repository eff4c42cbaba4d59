/*
 * Builds the mixed label-view listing for an instance or a label: database folders, then labels,
 * then databases, each turned into a resource by its own assembler and gathered into one
 * LabelViewResource. toResource serves the normal view and toCatalogResource the recovery view.
 * Both run the same steps, but the recovery view calls the catalog or time-zero assembler methods
 * and passes false instead of true as the provider's last argument. Filters flow from queryOptions
 * through ApplicationUtil: the label filters apply to the folders, and for SQL applications a
 * further derived filter applies to the databases.
 */
package com.seldevel.ecx.api.application.resource.labelview;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.DatabaseResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResourceAssembler;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class LabelViewResourceAssembler {
	
	private static final Logger logger = LoggerFactory.getLogger(LabelViewResourceAssembler.class);

	@Autowired
	private DatabaseResourceAssembler databaseResourceAssembler;

	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	@Autowired
	private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;
	
	@Autowired
	private DatabaseLabelResourceAssembler databaseLabelResourceAssembler;

	@Autowired
	private AppControllerInfos appControllerInfos;

	/**
	 * Compared case-insensitively with applicationType, so "SQL" and "sql" both select the SQL
	 * database filters.
	 */
	private static final String APPLICATION_TYPE_SQL = "sql";
	
	/**
	 * parentPk always equals instanceId here. labelId switches the listing between the instance
	 * level and the contents of one label.
	 */
	public LabelViewResource toResource(String applicationType, BaseQueryOptions queryOptions, String instanceId, String labelId) {
		boolean sql = APPLICATION_TYPE_SQL.equalsIgnoreCase(applicationType);
		String parentPk = instanceId;

		// Nested labels are only listed at instance level. When labelId is given, this list is
		// empty and only folders and databases appear.
		List<DatabaseLabelInfo> labels = ((labelId == null) ? applicationDataProvider.getDatabaseLabels(parentPk, queryOptions.getFilters(), null, true) : new ArrayList<DatabaseLabelInfo>());
		// Folders and databases both start from the filters returned here for the request filters
		// and labelId. Databases use them unchanged unless the application type is SQL.
		Filters filterInLabel = ApplicationUtil.getLabelFilters(queryOptions.getFilters(), labelId);
		List<DatabaseFolderInfo> folders = applicationDataProvider.getDatabaseFolders(parentPk, filterInLabel, null, true);
		Filters filterDB = (sql) ? ApplicationUtil.getSQLDBFilters(filterInLabel) : filterInLabel;

		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

		List<DatabaseInfo> databases = new ArrayList<DatabaseInfo>();
		
		// With a labelId, databases are looked up by that label instead of under parentPk.
		if (labelId != null) {
			databases = applicationDataProvider.getDatabasesByLabel(labelId, filterDB, null, true);
		} else {
			databases = applicationDataProvider.getDatabases(parentPk, filterDB, null, true);
		}

		BaseResourceSupport resource;

		// These three loops fix the element order (folders, then labels, then databases), and
		// buildCollectionResource receives the elements in that order.
		for (DatabaseFolderInfo folder : folders) {
			// instanceId and parentPk hold the same value here, so the folder assembler receives
			// the instance id twice.
			resource = databaseFolderResourceAssembler.toResource(folder, instanceId, parentPk, applicationType, fromParam);
			resources.add(resource);
		}

		for (DatabaseLabelInfo label : labels) {
			resource = databaseLabelResourceAssembler.toResource(label, instanceId, applicationType, fromParam);
			resources.add(resource);
		}
		for (DatabaseInfo database : databases) {
			resource = databaseResourceAssembler.toResource(database, false, fromParam);
			resources.add(resource);
		}

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = null;
		// Only instance-level links are built. Both ids give
		// .../instance/{instanceId}/label/{labelId}/labelview and instance alone gives
		// .../instance/{instanceId}/labelview. A labelId without an instanceId leaves self null.
		if (instanceId != null && labelId != null) {
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)									
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")
			.slash(instanceId)
			.slash("label")	
			.slash(labelId)
			.slash("labelview")
			.withSelfRel();				
		} else if (instanceId != null) {		
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)										
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")
			.slash(instanceId)
			.slash("labelview")	
			.withSelfRel();				
		}			
		links.setSelf(self);

		CollectionResource<BaseResourceSupport>  resource2 = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new LabelViewResource(resource2);
	}

	/**
	 * Recovery view with the same lookups and element order as toResource. Provider calls pass
	 * false as their last argument, and elements come from the catalog and time-zero assembler
	 * methods without any request-derived parameter.
	 */
	public LabelViewResource toCatalogResource(String applicationType, BaseQueryOptions queryOptions, String instanceId, String labelId) {
		boolean sql = APPLICATION_TYPE_SQL.equalsIgnoreCase(applicationType);
		String parentPk = instanceId;
		
		List<DatabaseLabelInfo> labels = ((labelId == null) ? applicationDataProvider.getDatabaseLabels(parentPk, queryOptions.getFilters(), null, false) : new ArrayList<DatabaseLabelInfo>());
		Filters filterInLabel = ApplicationUtil.getLabelFilters(queryOptions.getFilters(), labelId);
		List<DatabaseFolderInfo> folders = applicationDataProvider.getDatabaseFolders(parentPk, filterInLabel, null, false);
		Filters filterDB = (sql) ? ApplicationUtil.getSQLDBFilters(filterInLabel) : filterInLabel;

		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

		List<DatabaseInfo> databases = new ArrayList<DatabaseInfo>();
		if (labelId != null) {
			databases = applicationDataProvider.getDatabasesByLabel(labelId, filterDB, null, false);
		} else {
			databases = applicationDataProvider.getDatabases(parentPk, filterDB, null, false);
		}

		BaseResourceSupport resource;

		for (DatabaseFolderInfo folder : folders) {
			resource = databaseFolderResourceAssembler.toCatalogResource(folder, instanceId, parentPk, applicationType);
			resources.add(resource);
		}

		for (DatabaseLabelInfo label : labels) {
			resource = databaseLabelResourceAssembler.toCatalogResource(label, instanceId, applicationType);
			resources.add(resource);
		}
		for (DatabaseInfo database : databases) {
			// Databases are built by toTimeZeroResource with false, in place of the toResource
			// call used by the normal view.
			resource = databaseResourceAssembler.toTimeZeroResource(database, false);
			resources.add(resource);
		}

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = null;
		// Uses the same two link shapes as toResource, each ending with the fixed "?from=recovery"
		// segment.
		if (instanceId != null && labelId != null) {
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)									
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")
			.slash(instanceId)
			.slash("label")	
			.slash(labelId)
			.slash("labelview")
			.slash("?from=recovery")
			.withSelfRel();				
		} else if (instanceId != null) {		
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)										
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")
			.slash(instanceId)
			.slash("labelview")	
			.slash("?from=recovery")
			.withSelfRel();				
		}			
		links.setSelf(self);

		CollectionResource<BaseResourceSupport>  resource2 = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new LabelViewResource(resource2);
	}
}
