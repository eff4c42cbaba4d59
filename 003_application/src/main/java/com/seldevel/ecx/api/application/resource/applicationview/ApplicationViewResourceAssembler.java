/*
 * Builds one collection that mixes the database folders and databases directly under a parent: the
 * folder when folderId is given, otherwise the instance. Both methods fetch folders with the
 * request filters and fetch databases with filters that are passed through
 * ApplicationUtil.getSQLDBFilters when the type is "sql". Folders come first in the list, then
 * databases. toResource passes catalog-related request parameters to each child and adjusts the
 * "name" sorter. toCatalogResource uses the catalog and time-zero assemblers, leaves the sorters
 * alone, and adds "?from=recovery" to its self link.
 */
package com.seldevel.ecx.api.application.resource.applicationview;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.DatabaseResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationViewResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationViewResourceAssembler.class);

	@Autowired
	private DatabaseResourceAssembler databaseResourceAssembler;
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	@Autowired
	private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;

	@Autowired
	private AppControllerInfos appControllerInfos;
	
	/**
	 * Compared case-insensitively, so "SQL" also selects the SQL database filters.
	 */
	private static final String APPLICATION_TYPE_SQL = "sql";
	
	public ApplicationViewResource toResource( 
			String applicationType,BaseQueryOptions queryOptions, 
			String instanceId, String folderId) {
		
		  
		
		boolean sql = APPLICATION_TYPE_SQL.equalsIgnoreCase(applicationType);
		// When both ids are given, the folder wins, so only the contents of that folder are
		// listed.
		String parentPk = folderId != null ? folderId : instanceId;
		
		// Folders get the raw request filters; only the database query uses the SQL-adjusted
		// filters.
		List<DatabaseFolderInfo> folders = applicationDataProvider.getDatabaseFolders(parentPk,queryOptions.getFilters(), null, true);

		Filters filterDB = queryOptions.getFilters();
		if (sql) {
			filterDB = ApplicationUtil.getSQLDBFilters(filterDB);
		}		
		
		List<BaseResourceSupport> resources = new ArrayList<>();
		
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		
		List<DatabaseInfo> databases = new ArrayList<>();
		if(folderId != null){
			databases = applicationDataProvider.getDatabasesByFolder(parentPk, filterDB,null, true);
			// The sorters are changed after both provider calls, so the change only reaches
			// buildCollectionResource. It also changes the caller's queryOptions in place.
			if(queryOptions.getSorters() != null && queryOptions.getSorters().getSorter("name") != null){
				queryOptions.getSorters().getSorter("name").setProperty("dbFolder.name");
			}
		}
		else{
			databases = applicationDataProvider.getDatabases(parentPk, filterDB,null, true);
			// Applies only when at least one folder was found. Any other sorters in the request
			// are replaced by exactly two: the original name sorter, then a copy with the same
			// direction on "dbFolder.name".
			if(folders.size() > 0 && queryOptions.getSorters() != null &&  queryOptions.getSorters().getSorter("name") != null){
				Sorter sort1  = queryOptions.getSorters().getSorter("name");
				Sorter sort2  = new Sorter(sort1.getProperty(), sort1.getDirection());
				sort2.setProperty("dbFolder.name");
				Sorter[] sorters = {sort1,sort2};
				queryOptions.setSorters(new Sorters(sorters));
			}
		}
		
		// Folders are added before databases, which sets the list order handed to the collection
		// builder.
		for (DatabaseFolderInfo folder : folders) {
			DatabaseFolderResource resource = databaseFolderResourceAssembler.toResource(folder,instanceId,folderId,applicationType,fromParam);
			resources.add(resource);
		}
		
		for (DatabaseInfo database : databases) {
			// Each database is built without embedded copies and carries the same catalog-related
			// parameters as the folders.
			ApplicationDatabaseResource resource = databaseResourceAssembler.toResource(database, false, fromParam);
			resources.add(resource);
		}

		BaseResourceLinks links = new BaseResourceLinks();
		
		// With a null instanceId no branch matches, so the collection has a null self link even
		// when folderId is set.
		Link self = null;
		if(instanceId != null && folderId != null)
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
				.slash(appControllerInfos.getEndpoint(applicationType))
				.slash("instance")
				.slash(instanceId)
				.slash("folder")
				.slash(folderId)
				.slash("applicationview")
				.withSelfRel();
		else if(instanceId != null){
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
					.slash(appControllerInfos.getEndpoint(applicationType))
					.slash("instance")
					.slash(instanceId)
					.slash("applicationview")
					.withSelfRel();
		}
			
		links.setSelf(self);

		CollectionResource<BaseResourceSupport> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationViewResource(resource);
	}
	

	/**
	 * Fetches with the last provider flag false, where toResource passes true, and builds catalog
	 * and time-zero views instead of the regular ones.
	 */
	public ApplicationViewResource toCatalogResource(  String applicationType,BaseQueryOptions queryOptions, String instanceId, String folderId) {
		
		
		
		boolean sql = APPLICATION_TYPE_SQL.equalsIgnoreCase(applicationType);
		
		String parentPk = folderId != null ? folderId : instanceId;
		
		List<DatabaseFolderInfo> folders = applicationDataProvider.getDatabaseFolders(parentPk,queryOptions.getFilters(), null, false);
		
		Filters filterDB = queryOptions.getFilters();
		if (sql) {
			filterDB = ApplicationUtil.getSQLDBFilters(filterDB);
		}

		List<BaseResourceSupport> resources = new ArrayList<>();
		List<DatabaseInfo> databases = new ArrayList<>();
		
		if(folderId != null)
			databases = applicationDataProvider.getDatabasesByFolder(parentPk, filterDB,null, false);
		else
			databases = applicationDataProvider.getDatabases(parentPk, filterDB,null, false);
		
		for (DatabaseFolderInfo folder : folders) {
			DatabaseFolderResource resource = databaseFolderResourceAssembler.toCatalogResource(folder,instanceId,folderId,applicationType);
			resources.add(resource);
		}
		
		for (DatabaseInfo database : databases) {
			ApplicationDatabaseResource resource = databaseResourceAssembler.toTimeZeroResource(database,false);
			resources.add(resource);
		}
		
		BaseResourceLinks links = new BaseResourceLinks();
		
		Link self = null;
		// slash adds "?from=recovery" as one more segment after "applicationview"; the link shape
		// otherwise matches the one in toResource, including the null case.
		if(instanceId != null && folderId != null)
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
					.slash(appControllerInfos.getEndpoint(applicationType))
					.slash("instance")
					.slash(instanceId)
					.slash("folder")
					.slash(folderId)
					.slash("applicationview")
					.slash("?from=recovery")
					.withSelfRel();
		else if(instanceId != null){
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)
					.slash(appControllerInfos.getEndpoint(applicationType))
					.slash("instance")
					.slash(instanceId)
					.slash("applicationview")
					.slash("?from=recovery")
					.withSelfRel();
		}
			
		links.setSelf(self);

		CollectionResource<BaseResourceSupport> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationViewResource(resource);
	}

}
